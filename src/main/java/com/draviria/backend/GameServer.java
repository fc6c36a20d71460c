/*
 * Reads a URL through Utility.readFromUrl and turns the JSON text into GameResponse or
 * GameBatchResponse objects, retrying failed or unparseable reads. Both parse methods make up to
 * three attempts, sleeping Config.RETRY_INTERVAL between them. After the last failure they return
 * null. They also either block the user through Utility.networkMonitor or, when SerialExecutor
 * says the game is exiting, park the calling thread in SerialExecutor.pause() until resume() is
 * called. The notify helpers pass a result to a GameServerNotifier, and only the failure path
 * treats a missing notifier as an error.
 */
package com.draviria.backend;

import com.cedarsoftware.util.io.android.JsonReader;
import com.draviria.Log.Log;
import com.draviria.util.Config;

import java.io.IOException;

public class GameServer {

	/**
	 * Being static synchronized, calls run one at a time on the GameServer class. An IOException
	 * is printed and yields null, so callers must handle a null id.
	 */
	public static synchronized String generateUserId(String url) {
		String result = null;

		try {
			result = Utility.readFromUrl(url, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static GameResponse parseResponse(String url,
			GameServerNotifier notifier) {
		int retryCount = 0;
		boolean shouldRepeat = false;

		// With nRetryCount 2, failures on tries one and two set shouldRepeat and raise retryCount
		// to 1 and then 2. The third failure finds 2 < 2 false and falls through to return the
		// still-null response, so there are at most three reads.
		int nRetryCount = 2;
		
		do {
			GameResponse response = null;
			try {
				shouldRepeat = false;
				String readFromUrl = Utility.readFromUrl(url);

				Log.d("KIWI_BACKEND", "response for batche request::  "
						+ readFromUrl);

				response = (GameResponse) JsonReader.toJava(readFromUrl, false);

				// A null parse result is turned into an IOException so it takes the same retry
				// path as a failed read.
				if (response != null) {
					return response;
				} else {
					throw new IOException(
							"The response from server could not be parsed");
				}
			} catch (IOException e) {
				Log.e("GAME_SERVER", "Could not get proper response from server for batch - " + url);

				// see if retry is to be done or not
				// we will retry up to nRetryCount times
				if (retryCount < nRetryCount) {
					// yes please retry
					shouldRepeat = true;
					retryCount++;

					// we will retry sending the request - but will wait for a
					// configured amount of time before retry
					Log.e("GAME_SERVER", "Notifier is not able to handle the server exception - Will Retry");

					// The sleep runs on the calling thread; an interrupt only cuts the wait short,
					// and the retry still happens.
					try {
						Thread.sleep(Config.RETRY_INTERVAL);
					} catch (InterruptedException e1) {
						
					}
				} else {

					/**
					 * In case if we are paused and waiting to load the game, we don't have to connect to the Internet
					 */
					
					if(SerialExecutor.getExecutor().gameExiting == true){
						// pause() blocks this thread until another caller invokes resume(). The
						// exiting flag is cleared only afterwards, so a later failure takes the
						// normal blocking path.
						SerialExecutor.getExecutor().pause();
						SerialExecutor.getExecutor().gameExiting = false;
					}else{
						/**
						 * Here given flow is, if we are not able to get back to the server proper, we are blocking the user to do any other actions.
						 * However, if the game is quitting and the queue is paused and have already reached here, we should not connect to the server at all
						 */
						if (Utility.networkMonitor != null){
							Utility.networkMonitor
							.blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
						}
					}
				}

			}

			// in case we see that we are to retry, we should not notify anyone
			if (shouldRepeat) {
				// In a do-while, continue jumps to the loop condition, which is true here, so the
				// URL is read again.
				continue;
			}

			// Reached only after giving up, so response is null here.
			return response;
		} while (shouldRepeat);

		return null;
	}
	
	public static GameBatchResponse parseBatchResponse(String url, GameServerNotifier notifier, String batchedUrlsData) {
		int retryCount = 0;
		boolean shouldRepeat = false;

		/**
		 * number of times the batched request to be posted to the server
		 */
		int nRetryCount = 2;
		
		do {
			GameBatchResponse batchResponse = null;
			try {
				shouldRepeat = false;
				String readFromUrl = Utility.readFromUrl(url, batchedUrlsData);

				Log.d("KIWI_BACKEND", Thread.currentThread().getName() + " :: response for batch request::  " + readFromUrl);

				// The class name inside the JSON text is rewritten to this package's GameResponse
				// before parsing, so entries carrying the other name become the local type.
				batchResponse = (GameBatchResponse) JsonReader.toJava(readFromUrl.replaceAll("com.draviria.animaltown.backend.GameResponse", "com.draviria.backend.GameResponse"), false);

				if (batchResponse != null) {
					// For a URL containing "diff", a batch without a gameResponses list counts as
					// a parse failure and is retried like one.
					if( ((url.contains("diff"))) && batchResponse.gameResponses == null){
						throw new IOException("The response from server could not be parsed");
					}
					return batchResponse;
				} else {
					throw new IOException("The response from server could not be parsed");
				}
			} catch (IOException e) {
				Log.e("GAME_SERVER", "Could not get proper response from server for batch - " + batchedUrlsData);

				// see if retry is to be done or not
				// we will retry up to nRetryCount times
				if (retryCount < nRetryCount) {
					// yes please retry
					shouldRepeat = true;
					retryCount++;

					// we will retry sending the request - but will wait for a
					// configured amount of time before retry
					Log.e("GAME_SERVER", "Notifier is not able to handle the server exception - Will Retry");

					try {
						Thread.sleep(Config.RETRY_INTERVAL);
					} catch (InterruptedException e1) {

					}
				} else {

					/**
					 * Here given flow is, if we are not able to get back to the server proper, we are blocking the user to do any other actions.
					 */
					if (Utility.networkMonitor != null){
						// Unlike parseResponse, this blocks the user even when the game is
						// exiting, and does so before the pause below.
						Utility.networkMonitor
						.blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
					}
					
					if(SerialExecutor.getExecutor().gameExiting == true){
						
						/**
						 * We implement the following points to handle the saving on exit even in improper server responses scenario
						 */
						/**
						 * Here, we pause the execution from executing since we are stuck.
						 */
						Log.e("KIWI_BACKEND", Thread.currentThread().getName() + " :: Got improper response - pausing the thread ");
						// Blocks this thread, which holds up the single-threaded SerialExecutor
						// queue, until resume() is called. Afterwards the method returns null
						// without sending this batch again.
						SerialExecutor.getExecutor().pause();
						Log.e("GAME_SERVER", "game resumed after an improper response for " + batchedUrlsData);
						Log.e("GAME_SERVER", "But the previous URL will not be retried");
						SerialExecutor.getExecutor().gameExiting = false;
					}
				}

			}

			// in case we see that we are to retry, we should not notify anyone
			if (shouldRepeat) {
				continue;
			}

			return batchResponse;
		} while (shouldRepeat);

		return null;
	}

	/**
	 * When no notifier is given, this throws GameServerException instead of dropping the failure
	 * silently.
	 */
	public static void notifyFailure(GameServerNotifier notifier)
			throws GameServerException {
		// if notifier is not null
		// notify about the failure
		if (notifier != null) {
			notifier.onGameServerRequestFailure();
		} else {
			
			Log.d("KIWI_PROFILER",
					"not able to notify the notifier about server response"
							+ " FAILURE - notifier is null");
			throw new GameServerException("Notifier is null");
		}
	}

	/**
	 * A null notifier only causes the response to be logged; unlike notifyFailure, nothing is
	 * thrown.
	 */
	public static void notifySuccess(GameServerNotifier notifier,
			GameResponse gameResponse) {
		// if notifier is not null, pass the response on to it
		if (notifier != null) {
			notifier.onGameServerResponse(gameResponse);
		} else {
			Log.d("KIWI_PROFILER",
					"not able to notify the notifier about server response"
							+ " SUCCESS - notifier is null" + " - response - "
							+ gameResponse.toString());

		}
	}

}
