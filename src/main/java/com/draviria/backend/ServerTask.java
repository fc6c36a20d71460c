/*
 * Wraps one ServerRequestParam as a task that the executor can run. When it runs, a non-null URL
 * is first passed to the notifier to rewrite user asset ids. The rewritten URL is stored back,
 * then fetched and parsed through GameServer, and a successful parse is reported to the notifier
 * with the action stamped on it. The time taken is logged in nanoseconds, including retries, even
 * when the URL is null and nothing is sent. The wrapper runnable is only stored and returned here,
 * for the executor's use.
 */
package com.draviria.backend;

import com.draviria.Log.Log;

public class ServerTask extends BaseServerTask
{
    public ServerRequestParam serverRequest;
    private Runnable wrapperTask = null;
    
    public ServerTask(ServerRequestParam request) {
        this.serverRequest = request;
    }
    
    @Override
    public void executeTask()
    {
        long start = System.nanoTime();
        Log.d("KIWI:BACKEND", "\n\n\n\n Communicating with server: Action: "+serverRequest.action.toString());
        if(serverRequest.url != null)
        {
            // With no notifier there is nothing to rewrite the URL with, so it is sent as is, and
            // takeActionWithURL then falls back to the generic notifier.
            if(serverRequest.notifier == null)
            {
                takeActionWithURL(serverRequest.action, serverRequest.notifier, serverRequest.url, null);
            }
            else
            {
                // The rewritten URL replaces the stored one, so toString and the profiler log show
                // the URL actually sent.
                serverRequest.url = serverRequest.notifier.updateUserAssetIdInUrl(serverRequest.url);
                takeActionWithURL(serverRequest.action, serverRequest.notifier, serverRequest.url, null);
            }
        }
        long end = System.nanoTime();
        Log.d("KIWI_PROFILER", "Running action url: "+serverRequest.url+" took "+(end- start)+" nanoseconds (including retries)");
    }

    @Override
    public Runnable getWrapperTask()
    {
        return wrapperTask;
    }

    @Override
    public void setWrapperTask(Runnable task)
    {
        wrapperTask = task;
    }

    public GameServerNotifier getNotifier()
    {
        return this.serverRequest.notifier;
    }

    @Override
    public String toString() {

        return " [ServerTask:: action: "+serverRequest.action+", url: "+serverRequest.url+" ] ";
    }

    public static void takeActionWithURL(ServerAction action, GameServerNotifier notifier, String url, String callStackStr)
    {
        // A missing notifier is replaced by the shared generic one before parsing, so GameServer
        // always gets a notifier.
        if (notifier == null) notifier = GenericGameServerNotifier.notifier;
        if (url != null)
        {
            GameResponse response = GameServer.parseResponse(url, notifier);
            // A null response means parsing produced nothing, and then no success is reported.
            if (response != null)
            {
                // Stamps the action on the response so the notifier can tell which request it
                // answers.
                response.action = action;
                GameServer.notifySuccess(notifier, response);
            }
        }
    }
}
