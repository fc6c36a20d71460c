/*
 * Builds the Facebook request handlers for friends, wall publishing and login by setting a Graph
 * API path and parameters on each one. Each getter returns a new handler bound to this network, so
 * callers can change its parameters without affecting later calls.
 */
package com.draviria.social;

import com.draviria.social.data.PublishData;
import com.draviria.social.facebook.FacebookFriendHandler;
import com.draviria.social.facebook.FacebookLoginHandler;

public class FacebookNetwork extends BaseSocialNetwork {

    public FacebookNetwork() {
        super(SocialNetworkSource.FACEBOOK);
    }

    @Override
    public FriendHandler getSocialFriendsHandler() {
        FriendHandler fHandler = new FacebookFriendHandler(this);
        fHandler.requestPath = "/me/friends";
        // Asks for each friend's devices, picture, installed flag and name in one call.
        fHandler.requestParams.put("fields", "devices,picture,installed,name");
        return fHandler;
    }

    @Override
    public SocialNetworkEmptyRequestHandler getPublishHandler(PublishData data) {
        SocialNetworkEmptyRequestHandler reqHandler = new SocialNetworkEmptyRequestHandler(this);
        reqHandler.requestPath = "/me/feed";
        // Only non-null fields become parameters; with every field null, the handler posts to
        // /me/feed with no parameters.
        if (data.messsage != null) {
            reqHandler.requestParams.put("message", data.messsage);
        }
        if (data.linkTitle != null) {
            reqHandler.requestParams.put("name", data.linkTitle);
        }
        if (data.linkURL != null) {
            reqHandler.requestParams.put("link", data.linkURL);
        }
        if (data.iconURL != null) {
            reqHandler.requestParams.put("picture", data.iconURL);
        }
        return reqHandler;
    }

    @Override
    public LoginHandler getLoginHandler() {
        LoginHandler loginHandler = new FacebookLoginHandler(this);
        // Login only needs to read the current user's profile.
        loginHandler.requestPath = "/me";
        return loginHandler;
    }
}
