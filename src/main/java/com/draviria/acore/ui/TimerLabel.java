/*
 * Shows a countdown to an end time on the server clock as the label text, after a caption. act
 * redraws it only once the stored next-refresh time has passed. updateTimer shows two units chosen
 * by the time left (days and hours, hours and minutes, or minutes and seconds) and sets the next
 * refresh an hour, a minute or no time later. When the time runs out it stops refreshing and tells
 * the optional listener; resetTimer starts it again with a new end time.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.util.Utility;

public class TimerLabel extends CustomLabel {

	private boolean updateTimer = true;
	private boolean smallFormat = false;
	/**
	 * Server epoch time after which act refreshes the text. It starts at 0 so the first act
	 * refreshes at once. Its unit is seconds, as the 86400-per-day arithmetic below shows.
	 */
	private long timeToUpdateTimer = 0;
	private long endTime;
	private String prefixText;
	private TimerListener listener;
	
	public TimerLabel(long endTime, String prefixText,boolean smallFormat, Label.LabelStyle style, TimerListener listener) {
		super("",style,false);
		this.endTime = endTime;
		this.prefixText = prefixText;
		this.smallFormat = smallFormat;
		this.listener = listener;
	}
	
	public TimerLabel(long endTime, Label.LabelStyle style) {
		this(endTime,UiText.ENDS_IN.getText(), false, style);
	}

	public TimerLabel(long endTime, String prefixText, boolean smallFormat, Label.LabelStyle style){
		this(endTime, prefixText, smallFormat, style, null);
	}
	
	/**
	 * Refreshes the text right away instead of waiting for the next act, and sets a new refresh
	 * time.
	 */
	public void resetTimer(long endTime) {
		this.endTime = endTime;
		this.updateTimer = true;
		updateTimer();
	}

	public void setUpdateTimer(boolean updateTimer) {
		this.updateTimer = updateTimer;
	}


	@Override
	public void act(float delta) {
		super.act(delta);
		// The compare is strict. In the under-an-hour branch this time is set to now, so the text
		// refreshes on any act after the server clock has moved past it.
		if (updateTimer && timeToUpdateTimer < Utility.getCurrentEpochTimeOnServer()) {
			updateTimer();
		}
	}

	private void updateTimer() {
		long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
		// Example: 90061 seconds left gives 1 day. The remaining 3661 seconds give 1 hour, so the
		// text reads 1 day and 1 hour, and the next refresh is 3600 seconds later.
		long timeLeft = endTime - currentEpochTime;
		if (timeLeft > 0) {
			String text = "";
			int currentTimeUnitVal;
			long secondOfCurrentDay = 0;
			if (timeLeft >= 86400) {
				currentTimeUnitVal = (int) (timeLeft / 86400);
				text += currentTimeUnitVal + getDayFormat();
				secondOfCurrentDay = timeLeft - (currentTimeUnitVal * 24 * 60 * 60);
				currentTimeUnitVal = (int) (secondOfCurrentDay / 3600);
				// The hour count indexes Utility.timeValues and is 0 to 23 here; minute and second
				// counts below are 0 to 59.
				text += Utility.timeValues[currentTimeUnitVal] + getHourFormat();
				timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer() + 3600;
			} else if (timeLeft >= 3600) {
				currentTimeUnitVal = (int) (timeLeft / 3600);
				text += Utility.timeValues[currentTimeUnitVal] + getHourFormat();
				secondOfCurrentDay = timeLeft - (currentTimeUnitVal * 3600);
				currentTimeUnitVal = (int) (secondOfCurrentDay / 60);
				text += Utility.timeValues[currentTimeUnitVal] + getMinFormat();
				timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer() + 60;
			} else {
				currentTimeUnitVal = (int) (timeLeft / 60);
				text += Utility.timeValues[currentTimeUnitVal] + getMinFormat();
				currentTimeUnitVal = (int) (timeLeft - (currentTimeUnitVal * 60));
				text += Utility.timeValues[currentTimeUnitVal] + getSecondsFormat();
				timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer();
			}
			// The prefix is joined with a single space even when it is empty.
			setText(prefixText + " " + text);
		} else {
			// Clearing the flag stops act from calling updateTimer, and the last text stays shown.
			updateTimer = false;
			if(listener != null){
				listener.endTimer();
			}
		}
	}

	/**
	 * The small format uses one-letter units and different spacing.
	 */
	private String getSecondsFormat() {
		return smallFormat ? " s" : " secs";
	}

	private String getMinFormat() {
		return smallFormat ? "m " : " min";
	}

	private String getHourFormat() {
		return smallFormat ? "h " : " hours";
	}

	private String getDayFormat() {
		return smallFormat ? "d " : " Days ";
	}

}
