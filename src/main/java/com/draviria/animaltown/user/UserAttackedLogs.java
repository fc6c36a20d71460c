/*
 * Describes one attack between the user and an enemy: start and end times, enemy units, and looted
 * and lost resources. Enemy units travel as an "assetId:count" list separated by commas.
 * mergeCombatDetails builds that list and populateEnemyUnitsMap parses it into a map. Enemy
 * details are looked up lazily in User.attackLogEnemyUsers by enemyId. The static helpers send a
 * new log to the server and show a popup of attacks since the last login.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AttackedLogPopUp;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAttackedLogs {

	private String enemyId;
	public UserNeighbour enemy;
	private long startTime;
	private long endTime;
	private Map<String, Integer> enemyUnitsMap = new HashMap<String, Integer>();
	private LootedResource[] lootedResources;
	private String enemyUnits;
	private LootedResource[] lostResources;
	/**
	 * Entries with this flag false are the only ones shown as new attacks and counted by
	 * hasEnemyAttackEntries.
	 */
	public boolean isUserAttacker = false;

	public static void newAttackLogEntry(String userId, String enemyId) {
		ServerApi.sendNewAttackLog(userId, enemyId);
	}

	/**
	 * Gathers entries that ended after the stored last_login_time and were not made by the user,
	 * and shows them all in one popup. It then saves the current server time, so the same entries
	 * are not shown again.
	 */
	public static void showNewAttackedLogs() {
		List<UserAttackedLogs> newAttackedLogs = new ArrayList<UserAttackedLogs>();
		boolean newLogExist = false;
		// When nothing is stored, the default is the current server time, so only entries ending
		// later than now qualify. A non-numeric stored value throws NumberFormatException.
		long lastLoginTime = Long.parseLong(User.userPreferences.getString("last_login_time", Long.toString(Utility.getCurrentEpochTimeOnServer())));

		for (UserAttackedLogs attacklog : User.userAttackLogs) {
			if (attacklog.getEndTime() > lastLoginTime && !attacklog.isUserAttacker) {
				newAttackedLogs.add(attacklog);
				newLogExist = true;
			}
		}
		if (newLogExist) {
			AttackedLogPopUp attackedlogPopUp = IntlObjGeneratorFactory.getIntlPopupObj(
					AttackedLogPopUp.class, new Object[] {newAttackedLogs, UiText.NEW_ATTACKS.getText(), WidgetId.ATTACKED_LOG_POP }, List.class, String.class,
					WidgetId.class);
			PopupGroup.addPopUp(attackedlogPopUp);
		}
		// The time is saved whether or not a popup was shown.
		User.userPreferences.put("last_login_time", Long.toString(Utility.getCurrentEpochTimeOnServer()));
	}

	public String getEnemyId() {
		return enemyId;
	}

	public String getEnemyName() {
		return getEnemy().baseName;
	}

	/**
	 * The first match is cached in enemy. When no neighbour matches, the result stays null and the
	 * next call searches again. Callers such as getEnemyName then throw NullPointerException.
	 */
	private UserNeighbour getEnemy() {
		if (enemy == null) {
			for (UserNeighbour neighbour : User.attackLogEnemyUsers) {
				if (neighbour.userId.equals(getEnemyId())) {
					enemy = neighbour;
					break;
				}
			}
		}
		return enemy;
	}

	public int getEnemyLevel() {
		return getEnemy().level;
	}

	public String getAllianceName() {
		return getEnemy().allianceName;
	}

	public String getAllianceFlag() {
		return getEnemy().allianceFlag;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public Map<String, Integer> getEnemyUnitsMap() {
		return enemyUnitsMap;
	}

	public LootedResource[] getLootedResources() {
		return lootedResources;
	}

	/**
	 * For "a:2,b:5" the map gets a=2 and b=5. Entries without a colon are skipped, and a
	 * non-numeric count throws NumberFormatException. The map is not cleared first, so a repeat
	 * call overwrites the same keys.
	 */
	public void populateEnemyUnitsMap() {
		if (enemyUnits != null && enemyUnits.length() != 0) {
			String[] enemyUnitsArray = enemyUnits.split(",");
			for (String unitsEntry : enemyUnitsArray) {
				String[] unitdetails = unitsEntry.split(":");
				if (unitdetails.length > 1) {
					enemyUnitsMap.put(unitdetails[0], Integer.parseInt(unitdetails[1]));
				}
			}
		}
	}

	/**
	 * Counts assets per asset id. Assets with ids x, x, y give "x:2,y:1", in HashMap iteration
	 * order rather than a fixed order. An empty list gives "".
	 */
	public static String mergeCombatDetails(List<UserAsset> combatAssets) {
		String combatDetails = "";
		Map<String, Integer> combatUnitsMap = new HashMap<String, Integer>();

		for (UserAsset combatAsset : combatAssets) {
			if (combatUnitsMap.get(combatAsset.getAsset().id) == null) {
				combatUnitsMap.put(combatAsset.getAsset().id, 0);
			}
			int currValue = combatUnitsMap.get(combatAsset.getAsset().id);
			combatUnitsMap.put(combatAsset.getAsset().id, currValue + 1);
		}
		for (String assetId : combatUnitsMap.keySet()) {
			combatDetails += assetId + ":" + String.valueOf(combatUnitsMap.get(assetId)) + ",";
		}
		// remove last comma

		return combatDetails.length() == 0 ? combatDetails : combatDetails.substring(0, combatDetails.lastIndexOf(","));
	}

	public LootedResource[] getLostResources() {
		return lostResources;
	}

	public static boolean hasEnemyAttackEntries(List<UserAttackedLogs> attackedlogs) {
		boolean result = false;
		for (UserAttackedLogs attacklog : attackedlogs) {
			if (!attacklog.isUserAttacker) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns true only for an entry the user did not make, when no entry for the same enemy
	 * starts later. If this entry's enemyId equals the current user's id, every entry in the list
	 * is compared. For example, with entries from enemy E starting at 100 and 200, the one at 100
	 * returns false and the one at 200 returns true.
	 */
	public boolean isLastEnemyAttack(List<UserAttackedLogs> attackedlogs) {
		boolean result = false;
		if (!isUserAttacker) {
			result = true;
			for (UserAttackedLogs attacklog : attackedlogs) {
				if ((enemyId.equalsIgnoreCase(attacklog.enemyId) || enemyId.equalsIgnoreCase(User.getUserId()))) {
					if (startTime < attacklog.startTime) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * This is a non-static inner class, so each instance belongs to an enclosing UserAttackedLogs.
	 */
	public class LootedResource {

		String id;
		int quantity;

		public String getId() {
			return id;
		}

		public int getQuantity() {
			return quantity;
		}
	}
}
