/*
 * Checks whether a received game id lies close enough to an expected one.
 */
package com.draviria.util;

public class MultiplePlatformGamesHelper 
{
	// multiple platforms games
	private static int START_GAME_ID=3;
	private static int GAME_ID_MULTIPLIER=100000;
	
	public static boolean isValidGameId(int gameId, int receivedGameId)
	{
		// The limit is 100000 * 0.9 = 90000.0, so ids 3 and 90004 (a difference of 90001) fail,
		// while a difference of exactly 90000 passes.
		if(Math.abs(gameId - receivedGameId) > GAME_ID_MULTIPLIER * 0.9)
			return false;
		else
			return true;
	}
	
	public static boolean isValidGameId(int receivedGameId)
	{
		return true;
	}
}
