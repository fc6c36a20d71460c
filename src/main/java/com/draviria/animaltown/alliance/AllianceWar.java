/*
 * Groups the data types for alliance wars: victory-point records, war logs, and power stats for
 * alliances and users. Power entries arrive as OPower items, each holding a lowercase id and a
 * quantity. Each stat class turns its array into a map keyed by Power whenever a getPowers call
 * finds the map empty. updatePowers then adds signed deltas to that map, and canAttack reads the
 * DONATED entry. isPastWar checks a war map against the static User.allianceWarWinnerLogs list.
 */
package com.draviria.animaltown.alliance;

import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.backend.Utility;

import java.util.Iterator;
import java.util.Map;

public class AllianceWar
{
 
 public static class OPower {
	 
	 
	 public static enum Power{
		 NONE("None"), 
		 TOTAL("Total Power"), 
		 DONATED("User Power"), 
		 BONUS("Bonus Power"),
		 /**
		  * getPowerByID matches the constant name, not the display text, so ids must use this
		  * spelling.
		  */
		 INDESTRUCITBLE("Inderstructible Power");
		 
		 Power(String name){
			 this.name = name;
		 }
		 
		 private String name;
		 
		 public String getName() {
			return name;
		}
		 
	 }
	 
	 private int quantity;
	 private String id;
	 
	 public Power getPowerByID()
	{
		Power pws = null;
		try
		{
			// Uppercasing lets a lowercase id match its constant, so "total" gives TOTAL; a null
			// or unknown id lands in the catch and gives NONE.
			pws =  Power.valueOf(this.id.toUpperCase());
		}
		catch (Exception e)
		{
			pws =  Power.NONE;
		}
		return pws;
	}
 }
 
 public static class AllianceWarDetail{
	 private int allianceId;
	 private int enemyAllianceId;
	 private int warVictoryPoints;
	 private int subwarVictoryPoints;
	 private int rank;
	public int getAllianceId() {
		return allianceId;
	}
	public void setAllianceId(int allianceId) {
		this.allianceId = allianceId;
	}
	public int getWarVictoryPoints() {
		return warVictoryPoints;
	}
	public void setWarVictoryPoints(int warVictoryPoints) {
		this.warVictoryPoints = warVictoryPoints;
	}
	public int getSubwarVictoryPoints() {
		return subwarVictoryPoints;
	}
	public void setSubwarVictoryPoints(int subwarVictoryPoints) {
		this.subwarVictoryPoints = subwarVictoryPoints;
	}
	public int getEnemyAllianceId() {
		return enemyAllianceId;
	}
	public void setEnemyAllianceId(int enemyAllianceId) {
		this.enemyAllianceId = enemyAllianceId;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
 }
 
 public static class UserWarDetail{
	 private int userId;
	 private int warVictoryPoints;
	 private int subwarVictoryPoints;
	 
	 
	 public int getUserId() {
		 return userId;
	 }
	 public void setUserId(int userId) {
		 this.userId = userId;
	 }
	 public int getWarVictoryPoints() {
		 return warVictoryPoints;
	 }
	 public void setWarVictoryPoints(int warVictoryPoints) {
		 this.warVictoryPoints = warVictoryPoints;
	 }
	 public int getSubwarVictoryPoints() {
		 return subwarVictoryPoints;
	 }
	 public void setSubwarVictoryPoints(int subwarVictoryPoints) {
		 this.subwarVictoryPoints = subwarVictoryPoints;
	 }	 
 }
 
 public static class AllianceWarLog{
	 private String allianceWarMapId;
	 private UserAlliance userAlliance;
	 
	 
	 public UserAlliance getUserAlliance() {
		return userAlliance;
	 }
	 public void setUserAlliance(UserAlliance userAlliance) {
		 this.userAlliance = userAlliance;
	 }
	 public String getAllianceWarMapId() {
		 return allianceWarMapId;
	 }
	 public void setAllianceWarMapId(String allianceWarMapId) {
		 this.allianceWarMapId = allianceWarMapId;
	 }
	 
	 // Checks whether the given war map appears in the user's war winner logs
	 public static boolean isPastWar(AllianceWarMap warmap){
		 if(User.allianceWarWinnerLogs == null)
		 {
			 return false;
		 }
		 
		 Iterator<AllianceWarLog> logs = User.allianceWarWinnerLogs.iterator();
		 while(logs.hasNext())
		 {
			 AllianceWarLog log = logs.next();
			 // The comparison ignores case; a null logs list yields false, and each log's map id
			 // must be non-null.
			 if(log.getAllianceWarMapId().equalsIgnoreCase(warmap.id))
			 {
				 return true;
			 }
		 }
		 return false;
	 }
		 
 }
 
 public static class AlliancePowerStat{

	 public AlliancePowerStat()
	 {
		 alliancePowers = new OPower[1];
		 OPower op = new AllianceWar.OPower();
		 // Seeds a single TOTAL entry of 0, so a fresh stat maps TOTAL to 0 once getPowers builds
		 // the map.
		 op.id = OPower.Power.TOTAL.toString().toLowerCase();
		 op.quantity = 0;
		 alliancePowers [0] = op;
	 }
	 
	 private Utility.ObfuscatedIntegerMap<OPower.Power> powers = new Utility.ObfuscatedIntegerMap<AllianceWar.OPower.Power>();
	 private OPower[] alliancePowers;
	

	public int getAllianceId() {
		return allianceId;
	}

	public void setAllianceId(int allianceId) {
		this.allianceId = allianceId;
	}

	private int allianceId;
	
	public void initPowerMap(){
		if(alliancePowers != null){
			for(OPower power : alliancePowers){
				powers.put(power.getPowerByID(), power.quantity);
			}
		}
	}
	
	public Utility.ObfuscatedIntegerMap<OPower.Power> getPowers()
	{
		// The map is rebuilt from the array whenever it is empty, not just on first use.
		if(powers.size() == 0 )
		{
			initPowerMap();
		}
		return powers;
	}

	public void updatePowers(Map<OPower.Power, Integer> updates){
		for(OPower.Power type: updates.keySet()){
			int preUpdatePower = 0;
			if(powers.get(type)!= null ){
				preUpdatePower = powers.get(type) ;
			}
			// Missing entries count as 0 and the result is clamped at 0: a current value of 30
			// plus -50 stores 0, and 30 plus 20 stores 50. Each update value must be non-null.
			powers.put(type, Math.max(0, updates.get(type).intValue() + preUpdatePower));
		}
	}
 }
 
 public static class UserPowerStat{
	
	 public UserPowerStat(){
		 userPowers = new OPower[1];
		 OPower op = new AllianceWar.OPower();
		 // Seeds a single DONATED entry of 0, the key that canAttack checks.
		 op.id = OPower.Power.DONATED.toString().toLowerCase();
		 op.quantity = 0;
		 userPowers [0] = op;
	}
	 private Utility.ObfuscatedIntegerMap<OPower.Power> powers = new Utility.ObfuscatedIntegerMap<AllianceWar.OPower.Power>();
	 private OPower[] userPowers;
	 private int userId;
	 
	 public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void initPowerMap(){
		if(userPowers != null){
			for(OPower power : userPowers){
				powers.put(power.getPowerByID(), power.quantity);
			}
		}
	}
	
	public Utility.ObfuscatedIntegerMap<OPower.Power> getPowers()
	{
		if(powers.size() == 0 )
		{
			initPowerMap();
		}
		return powers;
	}
	
	
	
	public void updatePowers(Map<OPower.Power, Integer> updates ){
		for(OPower.Power type: updates.keySet()){
			int preUpdatePower = 0;
			if(powers.get(type) != null ){
				preUpdatePower = powers.get(type) ;
			}
			powers.put(type, Math.max(0, updates.get(type).intValue() + preUpdatePower));
		}
	}
	/**
	 * Clears the user's stats so they are not taken from the cached values.
	 * */
	public void reset(){
		// With the array gone, later getPowers calls find nothing to rebuild from, so the map
		// stays empty until updatePowers adds entries.
		userPowers = null;
		powers.clear();
	}
	
	public boolean canAttack(){
		// Reads the map directly rather than through getPowers, so it returns false until the map
		// has been built or updated.
		return (powers.get(OPower.Power.DONATED) != null && powers.get(OPower.Power.DONATED) > 0);
	}
	
	public boolean canAttack(int battlePower){
		// Requires strictly more donated power than the cost: 100 against a cost of 100 gives
		// false.
		return (powers.get(OPower.Power.DONATED) != null && powers.get(OPower.Power.DONATED) > battlePower);
	}
 }
}
