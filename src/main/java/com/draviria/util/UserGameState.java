/*
 * Mutable holder for one public string naming the current level.
 */
package com.draviria.util;

public class UserGameState
{
	public String currentLevel;
	
	public UserGameState()
	{
	}
	
	public UserGameState(String _level)
	{
		this.currentLevel = _level;
	}
	
}
