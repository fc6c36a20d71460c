/*
 * Reports whether a device shows signs of root: a test-keys build tag, a superuser APK or an su
 * binary. The checks run in order and stop at the first sign found.
 */
package com.draviria.util;

import android.os.Build;

import java.io.File;

/**
 * Looks for the usual signs of a rooted device: a build signed with test keys, an installed
 * superuser app, or an su binary in one of the standard places. Only files are looked at; nothing
 * is run.
 */
public class Root {

	/**
	 * Checked in array order; the first path that exists ends the search.
	 */
	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
		"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
		"/su/bin/su"
	};

	private static final String[] SUPERUSER_APKS = {
		"/system/app/Superuser.apk", "/system/app/SuperSU.apk"
	};

	public boolean isDeviceRooted() {
		// The tag check runs first because it reads a string and touches no file; || skips the
		// file checks once any sign is found.
		return isTestKeysBuild() || hasSuperuserApk() || hasSuBinary();
	}

	private boolean isTestKeysBuild() {
		String buildTags = Build.TAGS;
		// A null tag string counts as no sign.
		return buildTags != null && buildTags.contains("test-keys");
	}

	private boolean hasSuperuserApk() {
		return anyFileExists(SUPERUSER_APKS);
	}

	private boolean hasSuBinary() {
		return anyFileExists(SU_PATHS);
	}

	/**
	 * An empty array, or one where no path exists, gives false.
	 */
	private boolean anyFileExists(String[] paths) {
		for (String path : paths) {
			try {
				if (new File(path).exists()) {
					return true;
				}
			} catch (SecurityException e) {
				// a path we may not look at counts as absent
			}
		}
		return false;
	}
}
