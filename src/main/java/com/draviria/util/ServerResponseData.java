/*
 * Mutable holder pairing a request count with a time taken, both ints that start at zero from the
 * no-argument constructor; no unit of time is fixed here.
 */
package com.draviria.util;

public class ServerResponseData 
{
	private int numRequests;
	private int timeTaken;

	public int getNumRequests() {
		return numRequests;
	}

	public void setNumRequests(int numRequests) {
		this.numRequests = numRequests;
	}
	
	public ServerResponseData(int numRequests, int timeTaken)
	{
		this.numRequests = numRequests;
		this.timeTaken= timeTaken;
	}
	
	public ServerResponseData()
	{
		this.timeTaken = 0;
		this.numRequests = 0;
	}
	
	public int getTimeTaken() {
		return timeTaken;
	}
	
	public void setTimeTaken(int timeTaken) {
		this.timeTaken = timeTaken;
	}
}
