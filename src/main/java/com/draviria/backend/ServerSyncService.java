/*
 * Bound Android service whose control methods forward to one SerialExecutor held in a static
 * field. Because the field is static, every instance of the service drives the same queue and mode
 * settings. When Config.listener is set, the service gets a helper for the user-tables database
 * type on creation and releases it on destroy. Before that release, onDestroy forces a sync. The
 * binder hands out the service object itself, so clients call these methods directly.
 */
package com.draviria.backend;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.draviria.util.Config;

public class ServerSyncService extends Service
{

    /**
     * Static and created once at class load, so pending tasks and modes outlive any single service
     * instance.
     */
    private static SerialExecutor executor = SerialExecutor.getExecutor();
    public static final String USER_TABLES_DB_TYPE = "USER_TABLES_DB";
    // Binder given to clients
    private final IBinder mBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    @Override
    public void onCreate()
    {
        if(Config.listener != null)
        {
            Config.listener.getHelper(USER_TABLES_DB_TYPE, getClass());
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky start mode asks the system to recreate the service if it is killed, without
        // redelivering the intent.
        return Service.START_STICKY;
    }

    public void forceSync()
    {
        executor.startForceSync();
    }

    @Override
    public void onDestroy() {
        // Forces a sync first, while the database helper is still held, and releases the helper
        // only afterwards.
        forceSync();
        if(Config.listener != null)
        {
            Config.listener.releaseHelper(USER_TABLES_DB_TYPE, getClass());
        }
    }

    public void executeTask(ServerTask serverTask) {
        executor.execute(serverTask);
    }

    public void pause() {
        executor.pause();
    }

    public void resume(boolean runFirstResume) {
        // Clears the exit flag before resuming, so an earlier notifyExit does not hold over into
        // the resumed session.
        executor.gameExiting = false;
        executor.resume(runFirstResume);
    }

    public int pendingActions() {
        return executor.getPendingActions();
    }

    public void flush() {
        flush(false);
    }

    public void flush(boolean dispose) {
        executor.flushPendingActions(dispose);
    }

    public void notifyExit() {
        executor.notifyGameExit();
    }

    public void setSingleUrlBatchMode(boolean singleURLMode)
    {
        // true and false map to the executor's separate enable and disable calls.
        if (singleURLMode)
        {
            executor.enableSingleUrlBatchMode();
        } else
        {
            executor.disableSingleUrlBatchMode();
        }
    }

    public void setForcedBatchMode(boolean forcedBatchMode)
    {
        if (forcedBatchMode)
        {
            executor.enableForcedBatchMode();
        } else
        {
            executor.disableForcedBatchMode();
        }
    }

    /**
     * Class used for the client Binder; hands out this service instance directly.
     */
    public class ServiceBinder extends Binder {
        ServerSyncService getService() {
            // Return this instance of ServerSyncService so clients can call
            // public methods
            return ServerSyncService.this;
        }
    }
}
