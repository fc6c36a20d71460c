/*
 * Bundles an action, its request URL and an optional notifier for one request. The two-argument
 * constructor leaves the notifier null.
 */
package com.draviria.backend;

public class ServerRequestParam
{
    public ServerAction action;
    public String url;
    public GameServerNotifier notifier;
    
    public ServerRequestParam(ServerAction action, String url, GameServerNotifier notifier) {
        this.action = action;
        this.url = url;
        this.notifier = notifier;
    }
    
    public ServerRequestParam(ServerAction action, String url) {
        this(action, url, null);
    }
}
