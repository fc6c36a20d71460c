/*
 * A label that shows the time left until a server-time expiry as days, hours and minutes. The text
 * and the listener are refreshed at most once per 60 seconds of server time. On each refresh the
 * listener gets endTimer if under a minute remains, and notifyTimerUpdate otherwise.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.util.Utility;

public class TimeCounter extends Label
{
	private long lastSetTime = 0l;
	private long expiryTime;
	private long currentEpochTime = 0l;
	private long diffTime;
	private int days;
	private int hours;
	private int mins;
	private int seconds;
	private String currentTime;
	private TimerListener listener;

	public TimeCounter(LabelStyle style , long _expiryTime, TimerListener _listenter)
	{
		super("", style);	
		
		// Adding 60 seconds makes a remaining 90 s display as 2m instead of 1m.
		expiryTime = 60 + _expiryTime;
		currentEpochTime = Utility.getCurrentEpochTimeOnServer();
		
		listener = _listenter;
		
		findTimerValues();
		
		this.setText(currentTime);
	}

	protected void findTimerValues() 
	{	
		// Example: 90061 s left gives "1d 1hr 1m", leaving seconds at 1. Seconds never appear in
		// the text.
		diffTime = expiryTime - currentEpochTime;
		currentTime = "";
		if(diffTime/(24*3600) >= 1 )
		{			
			currentTime += diffTime/(24*3600) +"d ";
		    days =  (int) diffTime/(24*3600);
			diffTime = diffTime % (24*3600);
		}
		if(diffTime/3600 >= 1)
		{ 		
			currentTime +=diffTime/3600 + "hr ";
			hours = (int) diffTime/3600;
			diffTime = diffTime % 3600;
		}
		if(diffTime/60 >= 1)
		{
			currentTime +=diffTime/60 + "m";
			mins = (int) diffTime/60;
			diffTime = diffTime % 60;
		}
		if(diffTime > 0)
		{
			seconds = (int) diffTime;
			
		}
		
		// Restores the full remaining time, which was reduced while splitting it into units, so
		// act can compare it against 60.
		diffTime = expiryTime - currentEpochTime;
	}
	
	@Override
	public void act(float delta) 
	{
		currentEpochTime = Utility.getCurrentEpochTimeOnServer();
		// lastSetTime starts at 0, so the first act call refreshes at once.
		if(currentEpochTime - lastSetTime > 60)
		{
			findTimerValues();
			this.setText(currentTime);
			lastSetTime = currentEpochTime;
			if(listener != null)
			{
				if(diffTime < 60)
				{
					listener.endTimer();
				}
				else
				{
					listener.notifyTimerUpdate();	
				}
			}
		}
	}	
}
