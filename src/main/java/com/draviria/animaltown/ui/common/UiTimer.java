package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.util.Utility;

import java.util.TimerTask;

public class UiTimer extends Container 
{
	int hours;
	int mins;
	int seconds;
	Label hoursLabel;
	Label minsLabel;
	Label secondsLabel;
	Label.LabelStyle timerLabelStyle; 
	public TimerTask task;
	public UiTimer(UiAsset resource, int tableXPadding, int tableYPadding, long expiryTime, Label.LabelStyle timerLabelStyle )
	{
		super(resource);
		this.timerLabelStyle = timerLabelStyle; 
		findTimerValues(expiryTime);
		constructTimerTable(tableXPadding, tableYPadding);		
	}

	/**
	 * Negative remaining time is clamped to zero; hours are not capped at 24, so 90000 seconds
	 * gives 25:00:00.
	 */
	private void findTimerValues(long expiryTime) 
	{
		long diffTime = expiryTime - Utility.getCurrentEpochTime();
		if(diffTime < 0) diffTime = 0;
		hours = (int) diffTime / 3600;
		mins = (int) (diffTime / 60) % 60;
		seconds = (int) diffTime % 60;
	}

	private void constructTimerTable(int tableXPadding, int tableYPadding) 
	{ 
		// alignment 1 centers the label text
		hoursLabel = new CustomLabel(String.format("%02d", hours),timerLabelStyle);
		hoursLabel.setAlignment(1);
		minsLabel = new CustomLabel(String.format("%02d", mins),timerLabelStyle);
		minsLabel.setAlignment(1);
		secondsLabel = new CustomLabel(String.format("%02d", seconds),timerLabelStyle);
		secondsLabel.setAlignment(1);
		
		add(hoursLabel);
		add(minsLabel).padLeft(25).padRight(25);
		add(secondsLabel);
		
		task = new TimerTask() 
        {
            @Override
            public void run() 
            {
            	Gdx.app.postRunnable(new Runnable()
            	{
            		@Override
            		public void run()
            		{
            			try{
            			updateTimerText();
            			}catch(Exception e)
            			{
            				e.printStackTrace();
            			}
            		}
            	});
            }
        };
        // The task runs every second after a one second delay on the shared game timer thread, not
        // the render thread, so it leaves the label update to the render thread.
        KiwiGame.getTimerObject().schedule(task, 1000, 1000);
	}


	private void updateTimerText() 
	{
		// Reaching 00:00:00 stops the task and purges it from the shared timer.
		if(hours == 0 && mins == 0 && seconds == 0)
		{
			task.cancel();
			KiwiGame.getTimerObject().purge();
			return;
		}
		// A unit borrows from the next one only once it passes below zero, so 00 shows for a tick.
		seconds--;
		if(seconds < 0)
		{
			mins--;
			seconds = 59;
			if(mins < 0)
			{
				hours--;
				mins = 59;
				hoursLabel.setText(String.format("%02d", hours));
				if(hours < 0)
				{
					task.cancel();
					KiwiGame.getTimerObject().purge();
				}
			}
			minsLabel.setText(String.format("%02d", mins));
		}
		secondsLabel.setText(String.format("%02d", seconds));
	}
}
