/*
 * Fetches a server response on its own thread and turns it into a typed object for a
 * GameAsyncTaskNotifier. The raw JSON is rewritten so JsonReader builds an instance of the class
 * named in the constructor. On success the parsed object is handed to the notifier unless the game
 * is exiting, and any exception triggers the failure callback instead.
 */
package com.draviria.animaltown.util;

import com.cedarsoftware.util.io.android.JsonReader;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.UserDataWrapper;

public class AsyncServerTaskThread extends Thread {
	private String url;
	private GameAsyncTaskNotifier notifier;
	private String classtype;
	
	public AsyncServerTaskThread(String classType, String requestUrl, GameAsyncTaskNotifier notifier) {
		this.classtype = classType;
		this.url = requestUrl;
		this.notifier = notifier;
	}
	
	@Override
	public void run() {
		try {
			String response = com.draviria.backend.Utility.readFromUrl(this.url, null);				
			// Drops the first character, which is expected to be the opening brace, so a type
			// field can be spliced in. An empty response makes substring throw, and that ends in
			// the failure callback.
			response = response.trim().substring(1);
			// Example: with classtype X, a response of {"a":1} becomes {"@type":"X","a":1}, and
			// that tells JsonReader which class to build.
			response = "{\"@type\":\"" + classtype + "\"," + response ; 
			Object obj = JsonReader.toJava(response, Config.debug);
			// The callback is skipped while the game is exiting, so the result is simply dropped.
			if(!KiwiGame.isExit()) {
				notifier.onGameAsyncServerResponse(obj);
			}
		}catch(Exception e) {
			e.printStackTrace();
			notifier.onGameAsyncRequestFailure();
		}
		finally {
			// Clears the reference on every path, so each thread delivers at most one callback.
			notifier = null;
		}
	}
	
	public static void main(String[] args) {
		String url="http://qa.example/g10//diff?user_id=20341&version=1383116155&is_first_time=false&creation_time=1386232283&utm_source=desktop&utm_campaign=desktop&utm_medium=desktop&utm_content=desktop&app_version=4.1.8&5dm_temp=&device_id=6067203F46D8&os_id=0&conn_details=desktop&manufacturer=desktop&device_model=desktop&carrier_name=desktop&payer_flag=1&level_xp=1&country=desktop&android_id=desktop&potential_hacker=null&fresh_launch=true&hd_device=false&last_loaded_app_version=4.1.8&user_version=1389702485&switch_mode=user&locale_code=en&&timestamp=1390200054&utm_source=desktop&utm_campaign=desktop&utm_medium=desktop&utm_content=desktop&is_first_time=false&device_id=6067203F46D8&android_id=desktop&app_version=4.1.8&alliance_wars=true";
		// A standalone run that starts one fetch typed as UserDataWrapper with no notifier.
		AsyncServerTaskThread thread=new AsyncServerTaskThread(UserDataWrapper.class.getName(),url,null);
		thread.start();
	}
}
