/*
 * Holds one log line and two flags: consumerPending marks it as unread, and producerPending marks
 * it as still being stored. LogBuffer sets both flags when it creates the element, clears
 * producerPending after placing it, and clears consumerPending once getLog has read it.
 */
package com.draviria.Log;

class LogBufferElement  {
	
	private  String log;
	private  boolean producerPending;
	private  boolean consumerPending;
	
	public LogBufferElement(String logString) {
		log = logString;
		producerPending = false;
		consumerPending = false;
	}
	
	public void setConsumerPending(){
		consumerPending = true;
		
	}
	
	public void unsetConsumerPending(){
		consumerPending = false;
	}
	
	public void setProducerPending(){
		producerPending = true;
	}
	
	public void unsetProducerPending(){
		producerPending = false;
	}
	
	public boolean isProducerPending(){
		return producerPending;
	}
	
	public boolean isConsumerPending(){
		return consumerPending;
	}
	
	public  String getLogString(){
		return log;
	}
}
