package com.draviria.crashreport;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance owns one Timer thread that is cancelled after its single run.
 */
public class SendLogTimer {
	Timer timer;

    /**
     * 
     * @param duration : Delay in milliseconds before dispatching.
     * 
     * Initiates a timer for dispatching logs; the timer is cancelled after the first dispatch.
     */
	public SendLogTimer(int duration) {
        timer = new Timer();
        // Scheduled repeating with period duration, but Task cancels the timer on its first run,
        // so it fires once.
        timer.schedule(new Task(), duration, duration);
        AndroidCustomLogger.getInstance().setEventType(LogEventType.REQUEST_FROM_SERVER);
        
    }
	
	/**
     * 
     * @param duration : Delay in milliseconds before dispatching.
     * 
     * Initiates a timer that dispatches the throwable instance once after the delay.
     */
	public SendLogTimer(Throwable throwable, int duration) {
		timer = new Timer();
        timer.schedule(new Task(throwable), duration, duration);
        AndroidCustomLogger.getInstance().setEventType(LogEventType.REQUEST_FROM_SERVER);
	}
    
    private class Task extends TimerTask {
    	Throwable throwable = null;
    	
        public Task() {
			super();
		}
    	public Task(Throwable throwable) {
			super();
			this.throwable = throwable;
		}
        @Override
        public void run() {
        	// The no-arg constructor leaves throwable null, and that null is passed on to the
        	// report.
        	ErrorReporterWrapper.getInstance().handleException(throwable);
            timer.cancel(); //Terminate the timer thread
        }
    }
}
