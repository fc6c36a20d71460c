/*
 * Builds a feed post request with path "/me/feed" and method POST, copying only the non-null
 * PublishData fields into requestParams under the Graph names message, name, link and picture.
 */
package com.draviria.social.facebook;

import com.draviria.social.ISocialNetwork;
import com.draviria.social.PublishHandler;
import com.draviria.social.data.PublishData;

public class FacebookPublishHandler extends PublishHandler{

	public FacebookPublishHandler(ISocialNetwork socialNetwork, PublishData publishData) {
    	
    	super(socialNetwork);
		
		requestPath = "/me/feed";
		requestMethod = RequestMethod.POST;
		
		if(publishData.messsage != null) {
			
			requestParams.put("message", publishData.messsage);
		}
		
		if(publishData.linkTitle != null) {
			
			requestParams.put("name", publishData.linkTitle);
		}
		
		if(publishData.linkURL != null) {
			
			requestParams.put("link", publishData.linkURL);
		}
		
		if(publishData.iconURL != null) {
			
			requestParams.put("picture", publishData.iconURL);
		}
	}

	@Override
	public void startRequest() {
		
		// Through the SDK 3 handler, the post goes via publish, which first checks publish
		// permissions; any other handler gets the generic request call.
		if (socialHandler instanceof FacebookNetworkSocialHandler_SDK3) {
			((FacebookNetworkSocialHandler_SDK3)socialHandler).publish(this);
		} else {
			socialHandler.request(this);
		}
	}
}
