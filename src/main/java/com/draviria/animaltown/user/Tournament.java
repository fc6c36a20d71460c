/*
 * Holds the tournament the server sends and tallies the figures of an attack. initData zeroes the
 * static totals, onDamage and onCompleteDamage add to them while the instance listens to damage,
 * and endAttackPayload reads them together with the user's tournament to build the request
 * fragment. The totals are static, so every Tournament shares them, and they keep their values
 * until initData runs again.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.actors.IDamageListener;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.util.Utility;

/**
 * The alliance tournament the player takes part in, as the server sends it in
 * UserDataWrapper.tournament: its id, its type (a TournamentType id) and its start and end in
 * epoch seconds.
 * During an attack it also listens to the damage done to the enemy's buildings, so that the attack
 * result sent to the server carries the tournament figures of that attack.
 */
public class Tournament implements IDamageListener {

	public int id;

	private String tournamentTypeId;

	private int startTime;

	private int endTime;

	// Figures of the attack in progress; initData resets them when an attack starts.
	private static int buildingsDestroyed = 0;
	private static float damageDone = 0;

	public Tournament() {
	}

	public String getTournamentTypeId() {
		return tournamentTypeId;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	/**
	 * True while the server time lies between the start and the end.
	 */
	public boolean isRunning() {
		long currentTime = Utility.getCurrentEpochTimeOnServer();
		// Both ends are inclusive, with the int times widened to long for the comparison.
		return currentTime >= startTime && currentTime <= endTime;
	}

	/**
	 * Called when an attack starts.
	 */
	public static void initData() {
		buildingsDestroyed = 0;
		damageDone = 0;
	}

	/**
	 * Tournament fields for the end-of-attack request, each starting with "&". Empty when the
	 * player has no tournament or it is not running.
	 */
	public static String endAttackPayload(boolean battleWon) {
		Tournament tournament = User.getTournament();
		if (tournament == null || !tournament.isRunning()) {
			return "";
		}
		// Damage is truncated to an int, so 1234.9 is sent as 1234; battleWon is written as true
		// or false.
		return "&tournament_id=" + tournament.id +
				"&tournament_buildings_destroyed=" + buildingsDestroyed +
				"&tournament_damage_done=" + (int) damageDone +
				"&tournament_battle_won=" + battleWon;
	}

	/**
	 * Only the enemy's buildings count; units and the attacker's own actors do not.
	 */
	private static boolean counts(PlaceableActor building) {
		if (!(building instanceof MyPlaceableActor)) {
			return false;
		}
		MyPlaceableActor actor = (MyPlaceableActor) building;
		// Units are excluded by their asset even on the enemy side, and actors without a user
		// asset never count.
		return actor.userAsset != null && actor.isEnemy() && !actor.userAsset.getAsset().isUnit();
	}

	@Override
	public void onDamage(PlaceableActor building, float damage) {
		if (counts(building)) {
			damageDone += damage;
		}
	}

	/**
	 * Repairs leave the damage already counted unchanged.
	 */
	@Override
	public void onRepair(PlaceableActor building, float health) {
	}

	@Override
	public void onCompleteDamage(PlaceableActor building) {
		// Adds one for each call made for an enemy building.
		if (counts(building)) {
			buildingsDestroyed++;
		}
	}
}
