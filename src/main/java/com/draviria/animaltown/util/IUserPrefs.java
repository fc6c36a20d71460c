/*
 * Typed preference keys stored in User.userPreferences. The key is the constant's name, optionally
 * followed by ":" and a suffix, with each part passed through Utility.toLowerCase.
 */
package com.draviria.animaltown.util;

import com.draviria.animaltown.user.User;

public enum IUserPrefs {
	// add enum here
	QUEST_PRE_ACTIVATE_TIME,
	QUEST_EXPIRY_RESTORED,
	QUEST_EXPIRY_USER_TAPPED_TIME,
	;

	private static String SEPERATOR = ":";
	/**
	 * This value is shared by every caller of a constant. Each accessor rebuilds it from its own
	 * suffix just before use.
	 */
	private  String completeName = null;

	private IUserPrefs() {
	}

	private void setSuffix(String suffix) {
		// A null suffix gives the bare lowercased name, so one constant can serve both a global
		// key and per-suffix keys.
		if (suffix != null)
			completeName = Utility.toLowerCase(this.name()) + SEPERATOR + Utility.toLowerCase(suffix);
		else
			completeName = Utility.toLowerCase(this.name());
	}

	public String getPrefsValue(String suffix, String defValue) {
		setSuffix(suffix);
		return User.userPreferences.getString(completeName, defValue);
	}

	public boolean getPrefsValue(String suffix, boolean defValue) {
		setSuffix(suffix);
		return User.userPreferences.getBoolean(completeName, defValue);
	}

	public void setPrefsValue(String suffix, String value) {
		setSuffix(suffix);
		User.userPreferences.put(completeName, value);
	}

	public void setPrefsValue(String suffix, boolean value) {
		setSuffix(suffix);
		User.userPreferences.put(completeName, value);
	}
}
