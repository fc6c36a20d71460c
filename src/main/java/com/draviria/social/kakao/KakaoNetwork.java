/*
 * Builds Kakao-specific request handlers for the shared social layer. Each factory creates a
 * handler, sets its requestPath from KakaoRequests and fills requestParams from its arguments.
 * Message addressing consults the static KakaoFriend registry, so friends must be registered for
 * ids to resolve. The native handler is created once from an Activity and reused.
 * getAppRequestHandler chains one send-message request per user, restarting itself from onComplete
 * until the set is used up.
 */
package com.draviria.social.kakao;

import android.app.Activity;

import com.draviria.Log.Log;
import com.draviria.social.AppRequestHandler;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.FriendHandler;
import com.draviria.social.INativeSocialHandler;
import com.draviria.social.LoginHandler;
import com.draviria.social.PublishHandler;
import com.draviria.social.SendMessageHandler;
import com.draviria.social.SocialNetworkEmptyRequestHandler;
import com.draviria.social.SocialNetworkSource;
import com.draviria.social.data.PublishData;
import com.draviria.social.data.SocialUser;

import java.util.Iterator;
import java.util.Set;

public class KakaoNetwork extends BaseSocialNetwork {

    public KakaoNetwork()
    {
        super(SocialNetworkSource.KAKAO);
    }

    @Override
    public FriendHandler getSocialFriendsHandler()
    {
        FriendHandler fHandler = new KakaoFriendHandler(this, null);
        fHandler.requestPath = KakaoRequests.KAKAO_FRIENDS.getRequest();
        return fHandler;
    }

    @Override
    public FriendHandler getSocialFriendsHandler(SocialUser socialUser)
    {
        FriendHandler fHandler = new KakaoFriendHandler(this, socialUser);
        fHandler.requestPath =   KakaoRequests.KAKAO_FRIENDS.getRequest();
        return fHandler;
    }

    @Override
    public FriendHandler getAllSocialFriendsHandler()
    {
        Log.e("FRIENDHANDLER","Inside getAllSocialFriendsHandler");
        FriendHandler fHandler = new KakaoFriendHandler(this,null);
        fHandler.requestPath = KakaoRequests.KAKAO_FRIENDS.getRequest();
        // The extra type=all parameter is the only difference from getSocialFriendsHandler.
        fHandler.requestParams.put("type", "all");
        return fHandler;
    }

    @Override
    public PublishHandler getPublishHandler(PublishData data)
    {
        PublishHandler reqHandler = new KakaoPublishHandler(this);
        reqHandler.requestPath = KakaoRequests.KAKAO_PUBLISH.getRequest();
        // Each field is optional, and null fields are left out rather than sent; with only
        // messsage and linkURL set, the params are just message and link.
        if (data.messsage != null)
        {
            reqHandler.requestParams.put("message", data.messsage);
        }
        if (data.linkTitle != null)
        {
            reqHandler.requestParams.put("name", data.linkTitle);
        }
        if (data.linkURL != null)
        {
            reqHandler.requestParams.put("link", data.linkURL);
        }
        if (data.iconURL != null)
        {
            reqHandler.requestParams.put("picture", data.iconURL);
        }
        return reqHandler;
                
    }

    @Override
    public LoginHandler getLoginHandler()
    {
        LoginHandler loginHandler = new KakaoLoginHandler(this);
        loginHandler.requestPath = KakaoRequests.KAKAO_LOGIN.getRequest();
        return loginHandler;
    }

    @Override
    public INativeSocialHandler getNativeSocialHandler(Object activity)
    {
        // The Activity from the first call is kept, so later arguments are ignored; a non-Activity
        // argument throws ClassCastException.
        if (nativeSocialHandler == null)
        {
            nativeSocialHandler = new KakaoNetworkSocialHandler((Activity)activity);
        }
        return nativeSocialHandler;
    }

    @Override
    public SendMessageHandler getSendMessageHandler(SocialUser socialUser, String message)
    {
        SendMessageHandler handler = new SendMessageHandler(this);
        handler.requestPath = KakaoRequests.KAKAO_SENDMESSAGE.getRequest();
        
        // Non-players are addressed with a "-" prefixed id
        if(KakaoFriend.isPlayer(socialUser.networkUserId)){
        	handler.requestParams.put("user_id",KakaoFriend.getKakaoID(socialUser.networkUserId));
        } else {
        	handler.requestParams.put("user_id","-"+KakaoFriend.getKakaoID(socialUser.networkUserId));
        }
        handler.requestParams.put("message", message);
        return handler;
    }
    
    public SocialNetworkEmptyRequestHandler getpaymentInfoHandler(String storeName,float price) {
    	SocialNetworkEmptyRequestHandler handler = new SocialNetworkEmptyRequestHandler(this);
 		handler.requestPath = KakaoRequests.KAKAO_PAYMENT_INFO.getRequest();
 		handler.requestParams.put("appstore", storeName);
 		// Concatenation uses Float's string form, so 1000f is sent as 1000.0 and 1.5f as 1.5.
 		handler.requestParams.put("price", price + "");
 		return handler;
    }

	/**
	 * Kakao's request to users is its message: sent to each user in turn, addressed as
	 * getSendMessageHandler addresses one, with the "message" the caller puts in requestParams.
	 */
	@Override
	public AppRequestHandler getAppRequestHandler(boolean isInvite,
			final Set<SocialUser> socialUserSet) {
		return new AppRequestHandler(this) {
			// One iterator is created per handler and advanced on each startRequest, so each user
			// is sent exactly one message.
			private final Iterator<SocialUser> users = socialUserSet.iterator();

			@Override
			public void startRequest() {
				// An empty set makes users.next() throw NoSuchElementException on the first call.
				requestPath = KakaoRequests.KAKAO_SENDMESSAGE.getRequest();
				// The message is read from this handler's own params and copied back unchanged, so
				// it survives every round, while user_id is overwritten for each user.
				requestParams.putAll(getSendMessageHandler(users.next(), requestParams.get("message")).requestParams);
				socialHandler.request(this);
			}

			@Override
			public void onComplete(String response, Object state) {
				// Only the last response reaches super.onComplete. With two users, the first reply
				// triggers the second send, and the second reply completes the handler once.
				if (users.hasNext()) {
					startRequest();
				} else {
					super.onComplete(response, state);
				}
			}
		};
	}
    
}
