/*
 * Builds a Facebook app request, either an invitation or a suggestion, for a set of users. The
 * constructor joins their network ids into one comma-separated parameter, and startRequest passes
 * the handler to the native social handler's sendAppRequest, which shows the "apprequests" dialog.
 */
package com.draviria.social.facebook;

import com.draviria.social.AppRequestHandler;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.data.SocialUser;

import java.util.ArrayList;
import java.util.Set;

public class FacebookAppRequestHandler extends AppRequestHandler {
	public FacebookAppRequestHandler(ISocialNetwork network, boolean bInvitations, Set<SocialUser> socialUsers) {
		super(network);
		
		CommaList<String> friendIds = new CommaList<String>();
		for(SocialUser friend : socialUsers) {
			friendIds.add(friend.networkUserId);
		}
		
		this.requestPath = "/apprequests";
		// The same joined list, for example "11,22" for ids 11 and 22, goes under "to" for
		// invitations and under "suggestions" otherwise.
		if ( bInvitations )
			requestParams.put("to", friendIds.toString());
		else 
			requestParams.put("suggestions", friendIds.toString());
	}

	@Override
	public void onComplete(String response, Object state) {
		 super.onComplete(response, state);
	}

	@Override
	public void startRequest() {
		// A null context makes FacebookNetworkSocialHandler show the dialog on its own activity.
		socialHandler.sendAppRequest(null, this);
	}
	
	private static class CommaList<T> extends ArrayList<T> {
		public String toString() {
			String list = "";
			for(T member : this) {
				list += member + ",";
			}
			return list.length() > 0 ? list.substring(0, list.length() - 1) : super.toString();
		}
	}

}
