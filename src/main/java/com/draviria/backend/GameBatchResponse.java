/*
 * Holds the per-request responses of one batch, in request order, and renders them for logging as
 * comma-separated summaries of rewards and item id.
 */
package com.draviria.backend;

public class GameBatchResponse {
	public GameResponse[] gameResponses;
	
	public String toString() {
		String batchResponse = "";
		if (gameResponses != null) {
			for(GameResponse response: gameResponses) {
				String str = "{GameResponse:: rewards: [";
				if(response.rewards != null) {
					for(Reward reward: response.rewards) {
						str += reward.resourceId + ": " + reward.quantity;
					}
				}
				str += "]" + ", itemId: " + response.itemId + " }";
				batchResponse += str + ", ";
			}
		}
		return batchResponse;
	}
}
