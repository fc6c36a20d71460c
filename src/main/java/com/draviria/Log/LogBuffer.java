/*
 * Ring of 512 slots between Log's producer tasks (putLog) and its consumer task (getLog), both
 * synchronized on this buffer. Each index wraps modulo the length, so after 511 comes 0. A
 * producer waits while its slot still holds an unread entry, and getLog's notifyAll wakes it.
 */
package com.draviria.Log;

/**
 * This class represents the Log buffers in which the logs
 * are buffered.
 * 
 *
 */

class LogBuffer {
	private int bufferLength = 512;
	
	private int currentProducerIndex = 0;
	private int currentConsumerIndex = 0;
	
	private LogBufferElement[] buffer = new LogBufferElement[bufferLength];
	
	public LogBuffer() {
		
	}
	
	public synchronized void putLog(String log){
		if(buffer[currentProducerIndex] != null){
			while(buffer[currentProducerIndex].isConsumerPending()){
				try {
					wait();
				} catch (InterruptedException e) {
					// If the thread is interrupted while waiting, this log entry is dropped.
					return;
				}
			}
		}
		buffer[currentProducerIndex] = null;
		
		LogBufferElement element = new LogBufferElement(log);
		element.setConsumerPending();
		element.setProducerPending();
		
		buffer[currentProducerIndex] = element;
		currentProducerIndex = ++currentProducerIndex % bufferLength;
		element.unsetProducerPending();
	}
	
	public synchronized String getLog(){
		String log = null;

		// Returns null when the slot has never been filled or was already read.
		LogBufferElement element = buffer[currentConsumerIndex];
		if(element != null && element.isConsumerPending()){
			
			// Checks once a second until the entry is fully stored and still unread.
			while(element.isProducerPending() || !element.isConsumerPending()){
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					return log;
				}
				
			}

			log = buffer[currentConsumerIndex].getLogString();
			element.unsetConsumerPending();
			currentConsumerIndex = ++ currentConsumerIndex % bufferLength;
			notifyAll();
		}
		return log;
	}
}
