/*
 * Base type for queued server work: subclasses supply execution and a wrapper runnable, while
 * batching flags default to off and their setters do nothing.
 */
package com.draviria.backend;

public abstract class BaseServerTask {
	public abstract void executeTask();

	public abstract Runnable getWrapperTask();

	public abstract void setWrapperTask(Runnable wrapperTask);
	
	public boolean isBatchTask(){
		return false;
	}
	
	public void setForcedBatchMode(boolean shouldForce){
		return;
	}
	public boolean isForcedBatchMode(){
		return false;
	}
	public void setSingleURLMode(boolean singleURLMode){
		return;
	}
}
