/*
 * Callback for the outcome of a server request, plus a hook for rewriting a request URL.
 */
package com.draviria.backend;

public interface GameServerNotifier {
	public void onGameServerResponse(GameResponse response);

	public void onGameServerRequestFailure();
	
	public String updateUserAssetIdInUrl(String url);
}
