/*
 * Declares the platform-side social operations: running a request handler, checking login state,
 * logging out and sending app requests.
 */
package com.draviria.social;

public interface NativeSocialHandler {

    public static final String LOGGING_TAG = "SOCIAL";

    public void request(SocialNetworkRequestHandler reqHandler);

    public boolean isLoggedIn(SocialNetworkSource socialNetwork);

    public void logout(SocialNetworkRequestHandler reqHandler);

    public void sendAppRequest(Object context, SocialNetworkRequestHandler reqHandler);
}
