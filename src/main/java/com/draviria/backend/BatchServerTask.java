/*
 * Bundles server requests into one batch call and passes each result to the notifier of its
 * request. Requests are stored under keys u_0, u_1 and so on in insertion order; getBatchUrlData
 * walks those keys to build an encoded query with per-request and overall MD5 verifiers, and
 * executeTask picks a target URL and sends the batch through takeBatchActionWithUrl. A failed
 * entry is resent on its own, and the entries after it are renumbered from u_0 and batched again.
 * A timing metric is logged once every sample-size batches.
 */
package com.draviria.backend;

import com.badlogic.gdx.Gdx;
import com.crittercism.app.Crittercism;
import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.intl.IntlUtils;
import com.draviria.util.Config;
import com.draviria.util.ServerResponseData;
import com.draviria.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class BatchServerTask extends BaseServerTask {
	private static final String REQ_KEY_PREFIX = "u_";
	private static final String NEIGHBOR_DIFF_REQ_KEY = "batch_diff_neighbor";
	/**
	 * Cap used by canAddRequestToBatch when batching is enabled; forced batch mode ignores it.
	 */
	private final int BATCH_MAX_REQUESTS_COUNT = 6;
	private Map<String, ServerRequestParam> serverRequests = new HashMap<String, ServerRequestParam>();
	private String batchRequestUrl = Config.BATCH_REQUEST_URL + "";
	private String shardId = "";
	private boolean forcedBatchMode = false;
	private boolean singleURLMode = false;
	
	private Runnable wrapperTask = null;
	
	//Just For Metrics Logging
	private static volatile Integer tasksCount = 0;
	
	public BatchServerTask(){
	}
	
	public BatchServerTask(ServerRequestParam serverRequest) {
		addRequestToBatch(serverRequest);
	}
	
	@Override
	public boolean isForcedBatchMode() {
		return forcedBatchMode;
	}
	
	@Override
	public void setForcedBatchMode(boolean forcedBatchMode) {
		this.forcedBatchMode = forcedBatchMode;
	}
	
	@Override
	public void setSingleURLMode(boolean singleURLMode) {
		this.singleURLMode = singleURLMode;
	}

	public String getShardId() {
		return shardId;
	}

	@Override
	public boolean isBatchTask(){
		return true;
	}

	@Override
	public void executeTask() {
		// The batch data is built before the timer starts, so the logged time covers only the
		// request and response handling.
		String batchedUrlsData = getBatchUrlData();
		
		int batchRequestCount = getBatchRequestsCount();
		
		long startTime = System.currentTimeMillis();
		
		Log.d("ANIMAL_TOWN:BACKEND", "\n\n\n\nCommunicating"
				+ " with server: Batched Requests -- " + batchedUrlsData);
		
		String argString = "";
		if(!batchedUrlsData.contains(NEIGHBOR_DIFF_REQ_KEY)){
			argString += "&device_id=" + Config.DEVICE_ID;
		}
		
		// This replaces argString entirely, so a diff batch without resources sends "&diff=true"
		// and no device_id.
		if(batchedUrlsData.contains("diff") && !batchedUrlsData.contains("resources")){
			argString = "&diff=true";
		}
		if(!batchedUrlsData.contains(NEIGHBOR_DIFF_REQ_KEY)){
			takeBatchActionWithUrl(ServerAction.BATCH_REQUESTS, this, batchRequestUrl
					+ "&locale_code=" + IntlUtils.LOCALE + "&uid=" + Config.USER_ID + argString, batchedUrlsData);
		}else{
			// Neighbor batches go to the friend endpoint under the friend's user id and carry no
			// locale.
			takeBatchActionWithUrl(ServerAction.BATCH_REQUESTS, this, Config.FRIEND_BATCH_PROCESS_URL
					+ "&uid=" + Config.FRIEND_USER_ID + argString, batchedUrlsData);
		}
		
		long endTime = System.currentTimeMillis();
		
		Log.d("ANIMAL_TOWN:BACKEND", "Batch Response took " + (endTime - startTime) + " ms");
		
		synchronized (tasksCount) {
			tasksCount++;
			// Example: with a sample size of 10, the tenth batch logs its own request count and
			// duration, then the count restarts from 0.
			if(tasksCount == Utilities.getAppMetricSampleSize()){
				int respTime = (int) (endTime - startTime);
				ServerResponseData sData = new ServerResponseData(batchRequestCount, respTime);
				Log.d("BI EVENT", "logging app_metrics event; fps: "+Gdx.graphics.getFramesPerSecond()+"  number of requests: "+batchRequestCount+"  time taken in ms: "+respTime);
				EventManager.logMetricsEvent(Gdx.graphics.getFramesPerSecond(), sData ,-1,-1,-1,-1,-1,null);
				tasksCount = 0;
			}
		}
	}

	@Override
	public Runnable getWrapperTask() {
		return wrapperTask;
	}
	
	@Override
	public void setWrapperTask(Runnable wrapperTask) {
		this.wrapperTask = wrapperTask;
	}
	
	public int getBatchRequestsCount() {
		return serverRequests.size();
	}

	public int getMaxBatchRequestsCount() {
		return BATCH_MAX_REQUESTS_COUNT;
	}
	
	/**
	 * Single URL mode refuses every request; otherwise forced mode accepts any number, and normal
	 * mode accepts while batching is enabled and fewer than six are stored. With five stored and
	 * batching on this returns true, with six it returns false unless forced.
	 */
	public boolean canAddRequestToBatch(ServerRequestParam serverRequest) {
		if(singleURLMode){
			return false;
		}
		else if(forcedBatchMode || (Config.BATCHING_ENABLED && serverRequests.size() < BATCH_MAX_REQUESTS_COUNT)){
			return true;
		}
		
		return false;
	}
	
	public boolean addRequestToBatch(ServerRequestParam serverRequest) {
		// The key comes from the current size, so the first request gets u_0 and the second u_1,
		// matching the order later walks by index.
		serverRequests.put(REQ_KEY_PREFIX + serverRequests.size(), serverRequest);
		return true;
	}

	public GameServerNotifier getNotifier(String urlId) {
		return (serverRequests.containsKey(urlId) ? serverRequests.get(urlId).notifier : null);
	}
	
	public ServerRequestParam getServerRequestParam(String urlId) {
		return (serverRequests.containsKey(urlId) ? serverRequests.get(urlId) : null);
	}
	
	public String extractUserId(String requestUrl) {
		return extractQueryParam(requestUrl, "user_id");
	}
	
	/**
	 * Splits at "?", then "&", then "=", and returns the value of the first pair whose name
	 * matches exactly; for example "a?x=1&user_id=42" gives "42". Returns null for a null URL, no
	 * query, or no match.
	 */
	private String extractQueryParam(String requestUrl, String queryParam) {
		String userId = null;
		if (requestUrl != null) {
			String[] mainParts = requestUrl.split("\\?");
			if (mainParts.length > 1) {
				String[] queryParts = mainParts[1].split("&");
				for (String queryPart: queryParts) {
					String[] keyValue = queryPart.split("=");
					if (keyValue.length > 1) {
						if (queryParam.equals(keyValue[0])) {
							userId = keyValue[1];
							break;
						}
					}
				}
			}
		}
		return userId;
	}
	
	/**
	 * USER_ID is filled from the request URL only when it is null or the literal text "null".
	 */
	private void ensureUserIdPresence(String requestUrl) {
		if (Config.USER_ID != null && !Config.USER_ID.equals("null")) {
			
		} else {
			Config.USER_ID = extractUserId(requestUrl);
		}
	}

	/**
	 * For each key it appends the encoded URL and an MD5 of the unencoded URL, then the request
	 * count, a nanoTime stamp, the user fields, and an MD5 over all URLs joined with "##" plus the
	 * security key when one is used. An empty map yields an empty string.
	 */
	private String getBatchUrlData() {
		StringBuilder batchData = new StringBuilder();

		try {
			if(!serverRequests.isEmpty()) {
				String url;
				String requestUrl;
				String verifierUrl = null;
				StringBuilder appenededUrls = new StringBuilder();
				ServerRequestParam param = null;
				for(int i = 0; i < serverRequests.size(); i++) {
					String key = REQ_KEY_PREFIX + i;
					param = serverRequests.get(key);
					requestUrl = param.url;

					ensureUserIdPresence(requestUrl);

					if(param.notifier != null ){
						// The notifier may rewrite the URL before it is encoded and hashed, so
						// both verifiers cover the rewritten form.
						requestUrl = param.notifier.updateUserAssetIdInUrl(requestUrl);
					}
					
					url = URLEncoder.encode(requestUrl, "UTF-8");
					appenededUrls.append("##"+requestUrl);
					batchData.append("&"+ key + "=" + url);
					try {
						verifierUrl = Utility.getMD5(requestUrl);
						batchData.append("&verifier_request_url_" + key + "=" + verifierUrl);
					} catch (NoSuchAlgorithmException nsaEx) {
						nsaEx.printStackTrace();
						Crittercism.logHandledException(nsaEx);
					}
				}
				
				batchData.append("&num_requests="+ serverRequests.size());
				batchData.append("&batch_timestamp="+System.nanoTime());
				
				String appendedUrlsString = appenededUrls.toString(); // to avoid, repeated conversions
				
				if(!appendedUrlsString.contains(NEIGHBOR_DIFF_REQ_KEY)){
					batchData.append("&user_id="+ Config.USER_ID);
					batchData.append("&user_shard="+ Config.USER_SHARD);
					batchData.append("&user_social_shard="+ Config.USER_SOCIAL_SHARD);
				}else{
					batchData.append("&user_id="+ Config.FRIEND_USER_ID);
				}
				
				try {
					String key = "";
					// Without the new security flag and a key, the verifier covers just the joined
					// URLs, and security_v2 is added only when the key took part.
					if(Config.NEW_SECURITY && Config.URL_SECURITY_KEY != null ){
						key = Config.URL_SECURITY_KEY;
					}
					
					String accumulatedVerifier = Utility.getMD5(appendedUrlsString+key);
					batchData.append("&verifier="+accumulatedVerifier);
					
					if(Config.NEW_SECURITY && Config.URL_SECURITY_KEY != null ){
						batchData.append("&security_v2="+ true);
					}
				} catch (NoSuchAlgorithmException nsaEx) {
					nsaEx.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return batchData.toString();
	}

	/**
	 * Responses are matched by position, so gameResponses[i] belongs to key u_i. A null entry is
	 * skipped and left stored. A successful entry gets its request's action, goes to its notifier
	 * or the generic one, and is removed. The first failed entry passes to handleFailure and ends
	 * the loop.
	 */
	public static void takeBatchActionWithUrl(ServerAction action, BatchServerTask batchedTask, String url, String batchUrlData) {
		GameServerNotifier notifier = GenericGameServerNotifier.notifier;
		if (url != null) {
			GameBatchResponse batchResponse = GameServer.parseBatchResponse(url, notifier, batchUrlData);
			if (batchResponse != null && batchResponse.gameResponses != null) {
				int batchRequestCount = batchedTask.getBatchRequestsCount();
				for (int i = 0; i < batchRequestCount; i++) {
					String keyId = REQ_KEY_PREFIX + i;
					notifier = batchedTask.getNotifier(keyId);
					if (notifier == null) {
						notifier = GenericGameServerNotifier.notifier;
					}
					if ((batchResponse.gameResponses != null) && (batchResponse.gameResponses[i] != null)) {
						if(batchResponse.gameResponses[i].failed){
							handleFailure(i, batchedTask, keyId, notifier);
							break;
						}
						ServerRequestParam reqParam = batchedTask.getServerRequestParam(keyId);
						if (reqParam != null) {
							batchResponse.gameResponses[i].action = reqParam.action;
						}						
						GameServer.notifySuccess(notifier, batchResponse.gameResponses[i]);
						batchedTask.serverRequests.remove(keyId);
					}
				}
			}
		}
	}
	
	/**
	 * Example with u_0 to u_3 and a failure at index 1 after u_0 succeeded: u_1 is resent alone
	 * and removed, two remain, so u_2 and u_3 shift to u_0 and u_1 and the whole task runs again.
	 * With exactly one left, it is resent alone.
	 */
	private static void handleFailure(int failureIndex, BatchServerTask batchedTask, String keyId, GameServerNotifier ithIdentifier) {

		ServerRequestParam ithServerRequest = batchedTask.serverRequests.get(keyId);
		ServerTask.takeActionWithURL(ithServerRequest.action, ithIdentifier, ithServerRequest.url, null);

		batchedTask.serverRequests.remove(keyId);

		if(batchedTask.serverRequests.size() > 1) {
			batchedTask.leftShift(failureIndex+1, batchedTask.serverRequests.size());
			batchedTask.executeTask();
		} else if(batchedTask.serverRequests.size() == 1) {
			ServerRequestParam lastServerRequest = batchedTask.serverRequests.get(REQ_KEY_PREFIX + (failureIndex + 1));
			ServerTask.takeActionWithURL(lastServerRequest.action, lastServerRequest.notifier, lastServerRequest.url, null);
		}
	}
	
	/**
	 * Moves numIterations entries starting at u_startingIndex down to u_0, u_1 and so on, removing
	 * each source key after it is copied.
	 */
	private void leftShift(int startingIndex, int numIterations) {
		for(int i = 0; i < numIterations; i++) {
			String keyToRemove  = REQ_KEY_PREFIX + (i+startingIndex);
			serverRequests.put(REQ_KEY_PREFIX + (i), serverRequests.get(keyToRemove));
			serverRequests.remove(keyToRemove);
		}
	}
}
