/*
 * Desktop sync manager that passes every task and setting straight to the executor from
 * SerialExecutor.getExecutor(), so it keeps no local pending queue and has nothing to drain. Mode
 * setters map true and false onto the executor's enable and disable calls. Destroying only forces
 * a sync, and both flush overloads flush the same way.
 */
package com.draviria.backend;

public class DesktopServerSyncManager implements ServerSyncManager {
    
    private SerialExecutor executor = null;

    public DesktopServerSyncManager() {
        executor = SerialExecutor.getExecutor();
    }

    public void syncActionWithURL(ServerAction action,GameServerNotifier notifier, String url, String batchUrlData){
        ServerTask.takeActionWithURL(action,notifier, url, batchUrlData);
    }
    
    public void execute(ServerTask task){
        executor.execute(task);
    }

    @Override
    public void forceSync() {
        executor.startForceSync();
    }

    @Override
    public void checkAndFirePendingTasks() {
        //Do nothing as all tasks sent to this manager are put straight into the executor.
    }
    
    @Override
    public void pause(){
        executor.pause();
    }

    @Override
    public void resume(boolean shouldRetry){
        executor.resume(shouldRetry);
    }

	@Override
	public int pendingActions() {
		return executor.getPendingActions();
	}

	@Override
	public void flushPendingActions() {
		flushPendingActions(false);
	}

	@Override
	public void notifyGameExit() {
	    executor.notifyGameExit();
	}

	@Override
	public void onDestroy() {
		forceSync();
	}

	@Override
	public void setForcedBatchMode(boolean forcedBatchMode) {
		if(forcedBatchMode){
			executor.enableForcedBatchMode();
		}
		else{
			executor.disableForcedBatchMode();
		}
	}

	@Override
	public void flushPendingActions(boolean exectue) {
		executor.flushPendingActions();
	}

	@Override
	public void setSingleURLMode(boolean singleURLMode) {
		if(singleURLMode){
			executor.enableSingleUrlBatchMode();
		}
		else{
			executor.disableSingleUrlBatchMode();
		}
	}
}
