/*
 * Queues server tasks and hands them to a bound Android service that runs them. Tasks given to
 * execute go into a local deque first, and checkAndFirePendingTasks drains it in push order once
 * the service reference is set. The connection callback drains the deque again when a bind
 * completes. Most other calls forward to the service only while it is bound, and several of them
 * first retry the bind through ensureServiceRunning, which throws once a bind has been pending
 * longer than the timeout. Unbinding forces a sync first.
 */
package com.draviria.backend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cedarsoftware.util.io.android.MyDeque;
import com.cedarsoftware.util.io.android.MyLinkedList;
import com.draviria.Log.Log;
import com.draviria.db.IGame;
import com.draviria.util.Config;

public class AndroidServerSyncManager implements ServerSyncManager {
    
    private static String TAG = "AndroidServerSyncManager";
    
    /**
     * Milliseconds a bind may stay unanswered before ensureServiceRunning throws; 15 * 1000 is 15
     * seconds.
     */
    private static int SERVICE_CONNECT_TIMEOUT = 15 * 1000;
    
    /**
     * Time of the first unanswered bind attempt, or 0 when none is pending; cleared on connection
     * and on timeout.
     */
    private long serviceStartRequestTime;
    
    private ServerSyncService serverSyncService = null;
    
    /**
     * Holds tasks received while the service is down; every access is synchronized on this deque
     * itself.
     */
    private final MyDeque<ServerTask> tempTasks = new MyLinkedList<ServerTask>();
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            serverSyncService = ((ServerSyncService.ServiceBinder)service).getService();
            Log.w(TAG, "Service is UP ... Firing/Executing Pending tasks initiated while Service was Down");
            // Pending tasks fire as soon as the reference is set, and the timer is cleared
            // afterwards so a later outage measures its timeout from a fresh attempt.
            checkAndFirePendingTasks();
            serviceStartRequestTime = 0;
        }

        public void onServiceDisconnected(ComponentName className) {
            serverSyncService = null;
        }
    };
    private Context context;
    
    public AndroidServerSyncManager(Context context) {
        this.context = context;
        doBindService();
    }
    
    public AndroidServerSyncManager(Context context, IGame _listener) {
        this.context = context;
        Config.listener = _listener;
        doBindService();
    }

    /**
     * The null check skips binding when already connected, but each call made while disconnected
     * issues another bindService request.
     */
    void doBindService() {
        // Establish a connection with the service.
        // We use an explicit class name.
        if(serverSyncService == null){
            context.getApplicationContext().bindService(new Intent(context.getApplicationContext(), 
                  ServerSyncService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    void doUnbindService() {
        // Forcing a sync before unbinding sends any queued work while the service can still be
        // reached.
        forceSync();
        if (serverSyncService != null) {
            // Detach our existing connection.
            context.getApplicationContext().unbindService(mConnection);
        }
    }
    
    public void forceSync() {
        if(serverSyncService != null){
            serverSyncService.setForcedBatchMode(false);
            serverSyncService.forceSync();
        }
    }
    
    public void onDestroy() {
        doUnbindService();
    }

    public void syncActionWithURL(ServerAction action,GameServerNotifier notifier, String url, String batchUrlData) {
        ServerTask.takeActionWithURL(action, notifier, url, batchUrlData);
    }
    
    public void execute(ServerTask task) {
        synchronized (tempTasks) {
            Log.i(TAG, task.serverRequest.url+" Pushed to TempTasks");
            tempTasks.addLast(task);
        }
        
        // If the service is down the task simply stays queued until onServiceConnected drains it.
        checkAndFirePendingTasks();
    }
    
    public void pause(){
        if(serverSyncService != null){
            serverSyncService.pause();
        }
    }
    
    public void resume(boolean shouldRetry){
        ServerSyncService service = getServerSyncService();
        
        if(service != null){
            service.resume(shouldRetry);
        }
    }

	@Override
	public void flushPendingActions() {
	    flushPendingActions(false);
	}

	@Override
	public void notifyGameExit() {
	    if(serverSyncService != null) {
	        serverSyncService.notifyExit();
	    }
	}

	@Override
	public int pendingActions() {
		return (serverSyncService == null) ? 0 : serverSyncService.pendingActions();
	}

	@Override
	public void setSingleURLMode(boolean singleURLMode) {
		ServerSyncService service = getServerSyncService();
		if(service != null){
			service.setSingleUrlBatchMode(singleURLMode);
		}
	}
	@Override
	public void setForcedBatchMode(boolean forcedBatchMode) {
		ServerSyncService service = getServerSyncService();
		if(service != null){
			service.setForcedBatchMode(forcedBatchMode);
		}
	}
	
	/**
	 * With ensureRunning set, this may start a rebind and may throw; callers that must not throw
	 * pass false.
	 */
	private ServerSyncService getServerSyncService(boolean ensureRunning){
	    if(ensureRunning){
	        ensureServiceRunning();
	    }
	    
	    return serverSyncService;
	}
	
	private ServerSyncService getServerSyncService(){
	    return getServerSyncService(true);
	}
	
	/**
	 * Checks the timeout only when called. Example: the first call at t=0 records 0-based start
	 * time, a call at t=16000 sees 16000 > 15000, resets the start to 0 and throws a
	 * RuntimeException.
	 */
	private void ensureServiceRunning(){
	    if(serverSyncService == null){
	        doBindService();
	        
	        if(serviceStartRequestTime == 0){
	            serviceStartRequestTime = System.currentTimeMillis();
	        }
	        
	        if(System.currentTimeMillis() - serviceStartRequestTime > SERVICE_CONNECT_TIMEOUT){
	            serviceStartRequestTime = 0;
	            throw new RuntimeException("Could not start the server sync service");
	        }
	    }
	}

	@Override
	public void flushPendingActions(boolean execute) {
	    // Passes false, so flushing never starts a bind and never hits the timeout exception.
	    ServerSyncService service = getServerSyncService(false);
	    
	    if(service != null){
	        service.flush(execute);
	    }
	}

    @Override
    public void checkAndFirePendingTasks() {
        synchronized (tempTasks) {
            // Fetched inside the lock, so a task pushed by execute on another thread waits and is
            // never dropped between the loop and clear.
            ServerSyncService service = getServerSyncService();
            if(service != null){
                // Tasks fire in the order they were pushed.
                for(ServerTask task : (MyLinkedList<ServerTask>) tempTasks){
                    Log.i(TAG, "Firing/Executing Pending tasks");
                    service.executeTask(task);
                }
                tempTasks.clear();
            }
            else{
                Log.w(TAG, "ServerSyncService is DOWN ... Request will be Processed Once Service is Connected");
            }
        }
    }
}
