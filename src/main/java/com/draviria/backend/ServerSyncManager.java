/*
 * Declares what a sync manager offers: running ServerTasks, counting pending actions, pausing and
 * resuming, flushing or forcing a sync of pending work, and switching between single-URL and
 * forced batch modes.
 */
package com.draviria.backend;

public interface ServerSyncManager
{

    public void execute(ServerTask serverTask);

    public int pendingActions();

    public void syncActionWithURL(ServerAction action, GameServerNotifier serverNotifier, String url, String callStackStr);

    public void notifyGameExit();

    public void pause();

    public void resume(boolean runFirstResume);

    public void forceSync();

    public void flushPendingActions(boolean dispose);

    public void flushPendingActions();

    public void setSingleURLMode(boolean singleURLMode);

    public void setForcedBatchMode(boolean forcedBatchMode);
    
    public void checkAndFirePendingTasks();
    
    public void onDestroy();
}
