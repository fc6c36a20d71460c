/*
 * Declares no fields, so each raid log entry parsed into it holds no data of its own.
 */
package com.draviria.animaltown.db;

/**
 * One entry of the user's alliance raid history, as the server sends it in
 * UserDataWrapper.allianceRaidLogs. JsonReader builds it through the no-argument constructor;
 * the client keeps the entries in User.allianceRaidLogs and reads none of their fields.
 */
public class AllianceRaid {

	public AllianceRaid() {
	}
}
