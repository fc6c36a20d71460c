/*
 * Holds one event: its name-value payload, a priority, a failure counter that starts at zero and a
 * send time; the payload list is kept as given, not copied.
 */
package com.draviria.events;

import java.util.List;

import org.apache.http.NameValuePair;

public class EventData {
	
	private List<NameValuePair> payLoad;
	private int priority;
	private int numFailures;
	private int sendTime;
	
	public EventData(int priority, List<NameValuePair> payLoad) {
		this.payLoad = payLoad;
		this.priority = priority;
		numFailures = 0;
	}
	
	public int getPriority() {
		return priority;
	}

	public List<NameValuePair> getPayLoad() {
		return payLoad;
	}


	public void incrementNumFailures() {
		numFailures++;
	}


	public int getNumFailures() {
		return numFailures;
	}

	public int getSendTime() {
		return sendTime;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}
	
	
}
