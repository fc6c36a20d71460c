/*
 * Models one alliance's state in a game project: its id, unlocked level, start time, and shield
 * values kept as text in two misc fields. Timing and completion checks look up the project
 * definition by id through Project.getProject, so a project unknown there counts as neither
 * expired nor completed. Shield amounts per level come from a game parameter that is parsed once
 * into a static map, which stays cached until disposeOnFinish clears it.
 */
package com.draviria.animaltown.alliance;

import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;

public class AllianceProject
{
	private String projectId;
	private int allianceId;
	private int level;
	private long startDate;
	/* 
	 * misc Element is used to store
	 * Fortification project -> shield
	 * */
	private String misc1;
	private int currentQuantity;
	private static HashMap<Integer, Integer> levelShieldMap = null;
	
	/*
	 * field is used for fortification total shields storage
	 * */
	private String misc2;
	
	public void setTotalFortifactionShields(int totalFortificationShield){
		misc2 = totalFortificationShield+"";
	}
	
	/**
	 * Parses the stored text, so the setter must have run first or misc2 must already hold a
	 * number.
	 */
	public int getTotalFortifactionShields(){
		
		return Integer.parseInt(misc2);
	}
	
	public AllianceProject(String projectId, int allianceId, int level){
		this.projectId = projectId;
		this.allianceId = allianceId;
		// Only this constructor stamps a start time; the no-argument one leaves startDate at 0,
		// which isExpired treats as not started.
		this.startDate = Utility.getCurrentEpochTimeOnServer();
		this.level = level;
	}
		
	public AllianceProject(){
	}

	public boolean isExpired()
    {
        // The project lookup is checked before getTimeLeft, because getTimeLeft uses the project
        // without a check. Example: start 1000, duration 600 and now 1700 give -100, so the
        // project is expired.
        return startDate != 0 && Project.getProject(projectId) != null
                && getTimeLeft() < 0;
    }

    public long getTimeLeft()
    {
        return startDate + Project.getProject(projectId).getDuration()
                - Utility.getCurrentEpochTimeOnServer();
    }
    
    public boolean isUnLocked(){
    	return (level > 0);
    }

    public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public int getAllianceId() {
		return allianceId;
	}

	public void setAllianceId(int allianceId) {
		this.allianceId = allianceId;
	}

	public int getLevel() {
		return level;
	}

	public void setUnlockedLevel(int unlockedLevel) {
		this.level = unlockedLevel;
	}

	public int getCurrentQuantity() {
		return currentQuantity;
	}

	public void setCurrentQuantity(int currentQuantity) {
		this.currentQuantity = currentQuantity;
	}
	
	public void unlock(){
		// Projects at level 0 and unknown project ids are skipped; otherwise the project is told
		// the current level.
		if(isUnLocked()){
			Project project = Project.getProject(projectId);
			if(project != null){
				project.onUnlock(getLevel());
			}
		}
	}
	
	public boolean isCompleted(){
		Project project = Project.getProject(projectId);
		// Only an exact match with the max level counts.
		return project !=null && level == project.getMaxLevel();  
	}
	
	public boolean isMultipleProject(){
		// This is a plain substring test on the id, so any id containing the word matches.
		return projectId.contains("multiple");
	}
	
	public boolean isFortificationProject(){
		return projectId.contains("fortification");
	}
	
	public int getFortificationShield()
	{
		// Blank or unset text reads as 0 shields.
		return misc1 == null || misc1.trim().equals("")?0:Integer.parseInt(misc1);
	}
		
	public void setFortificationShielfd(int fortificationShield)
	{
		misc1 = "" + fortificationShield;
	}
	

	/*
	 * this method is used to return Fortification Shield Map per level
	 * */
	public static HashMap<Integer, Integer> getFortificationShieldMap(){
		
		if(levelShieldMap == null){
			String shiedLevelString = GameParameter.GameParam.AW_FORTIFICATION_PROJECT_SHIELD_MAP.getValue();
		
			levelShieldMap = new HashMap<Integer, Integer>();
			if(shiedLevelString!=null && !shiedLevelString.equals("") ){
				// Build the level -> shield map from the comma separated values, levels starting at 1
				String[] levelHealth = shiedLevelString.split(",");
				// Fewer than five values leave the map empty, and that empty map is still cached,
				// so the parameter is not read again until disposeOnFinish runs.
				if(levelHealth.length >=5){
					int count=1;
					for(String health : levelHealth){
						levelShieldMap.put(count, Integer.parseInt(health));
						count++;
					}
				}
			}
			
		}
		return levelShieldMap;
	}
	
	public static void disposeOnFinish(){
		levelShieldMap = null;
	}
	
}
