package com.draviria.acore;

import com.badlogic.gdx.Gdx;
import com.draviria.acore.config.SharedConfig;

import java.util.LinkedList;
import java.util.regex.Matcher;

/**
 * Each "LogTag" enum names accepts varargs of it's parent log tags. These
 * parent tags are prefixed to the log tag name of the child.
 */
public enum EventLogger {

	/**
	 * A tag in parentheses names its parent, which getName puts before its own name.
	 */
	GENERAL, GAME_START, DEVICE_APP, GAME, INIT_USER_DATA(GAME_START), DATABASE, INIT_DATABASE(
			GAME_START), LIFECYCLE(GAME), SERVER_CALL, PREFERENCES, DOWNLOADS, ASSETS, QUESTS, TOUCH, WORLD, GAME_END, PATH_FINDER, SOUND, 
			EXCEPTION_HANDLER_BREADCRUMB;

	/**
	 * info keeps up to MAX_BREADCRUMBS + 1 entries, because the oldest is only dropped once the
	 * size goes past this limit.
	 */
	private static final int MAX_BREADCRUMBS = 50;
	
	private EventLogger[] includedLogTags;
	private String combinedName;
	private LinkedList<String> breadcrumbs;

	/**
	 * @param includedLogTags parent tags that are prefixed to this tag's name
	 */
	private EventLogger(EventLogger... includedLogTags) {
		this.includedLogTags = includedLogTags;
	}

	/**
	 * Log werid situations
	 * 
	 * @param logMsg
	 */
	public void trace(String logMsg) {
		try {
			// Throwing and catching captures a stack trace of the caller, so error prints where
			// the odd situation happened.
			throw new TraceException();
		} catch (TraceException e) {
			error(logMsg, e);
		}
	}
	/**
	 * Abstraction for {@link Gdx.app#debug(String, String)} with added
	 * {@link SharedConfig#debug} check
	 * 
	 * @param logMsg
	 */
	public void debug(String logMsg) {
		if (SharedConfig.debug && Gdx.app != null) {
			Gdx.app.debug(getName(), logMsg);
		}
	}

	/**
	 * Will only print to logcat if debug mode
	 * <p>
	 * Parameted logging, which relaces occurence of "<string>": eg
	 * "This is <string> and <string>", "image", "url" will result in "This is
	 * image and url"
	 * 
	 * @param logMsg
	 * @param params
	 */
	public void debug(String logMsg, Object... params) {
		if (SharedConfig.debug) {
			// Each parameter replaces the first "<string>" left, in order. Extra parameters are
			// ignored and unmatched placeholders stay. A null parameter throws on toString.
			for (int i = 0; i < params.length; i++) {
				String replacement = params[i].toString();
				// quoteReplacement stops "$" or "\" in the value being read as a group reference.
				logMsg = logMsg.replaceFirst("<string>", Matcher.quoteReplacement(replacement));
			}
			debug(logMsg);
		}
	}

	/**
	 * Abstraction for {@link #debug}
	 * 
	 * @param logMsg
	 * @param number
	 */
	public void debug(String logMsg, Object number) {
		if (SharedConfig.debug) {
			debug(logMsg + number);
		}
	}

	public LinkedList<String> getBreadCrumbs() {
		if(breadcrumbs == null){
			this.breadcrumbs = new LinkedList<String>();
		}
		
		return this.breadcrumbs;
	}
	
	public void info(String logMsg) {
		if (Gdx.app != null) {
			Gdx.app.log(getName(), logMsg);
		}
		
		// Only this tag keeps breadcrumbs; every other tag just logs.
		if(this == EventLogger.EXCEPTION_HANDLER_BREADCRUMB){
			if(this.getBreadCrumbs().size() > MAX_BREADCRUMBS){
				this.getBreadCrumbs().poll();
			}
			this.getBreadCrumbs().add(logMsg);
		}
	}
	
	public void error(String msg, Throwable e) {
		if (Gdx.app != null) {
			if(e != null){
				Gdx.app.error(getName(), msg, e);
			}else{
				Gdx.app.error(getName(), msg);
			}
		}
	}
	
	public void error(String msg) {
		if (Gdx.app != null) {
			Gdx.app.error(getName(), msg);
		}
	}

	public void debug(String errorMsg, Exception e) {
		if (Gdx.app != null) {
			Gdx.app.debug(getName(), errorMsg, e);
		}
	}

	public String getName() {
		// The name is built once and cached. Example: INIT_USER_DATA becomes
		// "GENERAL|GAME_START|INIT_USER_DATA".
		if (combinedName == null) {
			combinedName = "";
			if (includedLogTags != null) {
				for (int i = 0; i < includedLogTags.length; i++) {
					combinedName += includedLogTags[i].name() + "|";
				}
				combinedName += this.name();
			} else {
				combinedName = this.name();
			}
			combinedName = GENERAL.name() + "|" + combinedName;
		}
		return combinedName;
	}
	
	private static class TraceException extends RuntimeException {
	};
}
