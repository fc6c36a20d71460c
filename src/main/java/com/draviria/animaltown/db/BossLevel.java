/*
 * Maps a row of boss_levels with the tuning values of one boss raid level, and keeps two static
 * caches: the current level and the list of all levels. getCurrentBossLevel and getBossLevel fill
 * the current-level cache on first use, setCurrentBossLevel overrides it, resetBoss clears it, and
 * disposeOnFinish clears both caches.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserBossRaidDetail;

import java.util.List;

@DatabaseTable(tableName = "boss_levels")
public class BossLevel extends VerifiableDaoEnabled<BossLevel, Integer> {

	@DatabaseField(id = true, columnName = "boss_level_id")
	private int id;

	@DatabaseField(foreign = true)
	private BossDetail bossDetail;

	@DatabaseField
	private int level;

	@DatabaseField
	private int shockwaveDpb;

	@DatabaseField
	private int attackDuration;

	@DatabaseField
	private int unitRegenerationDuration;

	@DatabaseField
	private String unitMap;

	@DatabaseField
	private int unitCount;

	@DatabaseField
	private String powerupMap;

	@DatabaseField
	private int powerupProbability;

	@DatabaseField
	private String reward;

	/**
	 * Shared by all callers; once set it is returned until resetBoss or disposeOnFinish sets it
	 * back to null.
	 */
	private static BossLevel currentBossLevel = null;
	public String getReward() {
		return reward;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getUnitMap() {
		return unitMap;
	}

	public int getUnitRegenerationDuration() {
		return unitRegenerationDuration;
	}

	public int getAttackDuration() {
		return attackDuration;
	}

	public int getUnitCount() {
		return unitCount;
	}

	public String getPowerupMap() {
		return powerupMap;
	}

	public int getPowerupProbability() {
		return powerupProbability;
	}

	public int getShockwaveDpb() {
		return shockwaveDpb;
	}

	public static void setCurrentBossLevel(BossLevel bosslevel) {
		currentBossLevel = bosslevel;
	}

	public static BossLevel getCurrentBossLevel () {

		if (currentBossLevel == null) {
			UserBossRaidDetail userBossRaidDetail = User.getUserBossRaidDetail();
			// The user's boss level serves as the boss_level_id key, capped by the
			// BOSS_RAID_MAX_LEVEL parameter (getIntValue is given 10): a stored level 12 with the
			// parameter at 10 loads row 10.
			int bossLevelId = userBossRaidDetail.getBossLevel();
			//Take care of max level here
			bossLevelId = Math.min(bossLevelId, GameParameter.GameParam.BOSS_RAID_MAX_LEVEL.getIntValue(10));
			currentBossLevel = AssetHelper.getInstance(BossLevel.class, bossLevelId);
		}
		return currentBossLevel;
	}

	public static BossLevel getBossLevel (int levelId) {
		levelId = Math.min(levelId, GameParameter.GameParam.BOSS_RAID_MAX_LEVEL.getIntValue(10));
		// Once a level is cached, it is returned as is and levelId is not used until resetBoss or
		// disposeOnFinish clears the cache.
		if (currentBossLevel == null) {
			currentBossLevel =  AssetHelper.getInstance(BossLevel.class, levelId);
		} 
		return currentBossLevel;
	}

	public static void resetBoss(){
		currentBossLevel = null;
	}

	private static List<BossLevel> bossLevels;
	public static List<BossLevel> getAllBossLevels() {
		// Loaded once; later calls return the same list object.
		if (bossLevels == null) {
			bossLevels = AssetHelper.getAll(BossLevel.class);
		}
		return bossLevels;
	}

	public static void disposeOnFinish() {
		BossLevel.currentBossLevel = null;
		BossLevel.bossLevels = null;
	};
	
	@Override
    public String getMD5HashString() {
		// bossDetail must be set; the int id plus the String from getId starts text joining, so
		// every later value is appended as text.
		return id + bossDetail.getId() + level + shockwaveDpb + attackDuration + unitRegenerationDuration + unitMap + unitCount + powerupMap + powerupProbability + reward; 
    }
}
