/*
 * Runs social network requests on Android through the Facebook SDK, caching the access token and
 * its expiry in the activity's private preferences. request checks the cached session; if it is
 * invalid it opens the authorize dialog on the UI thread, and after a successful login saves the
 * token and executes the request with no retry. With a valid session the response passes through
 * GenericResponseListener, which on an OAuthException clears the cached token and calls request
 * again. The host activity must forward onActivityResult and onResume so authorization can finish
 * and the token gets extended.
 */
package com.draviria.social.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.Facebook.ServiceListener;
import com.facebook.android.FacebookError;
import com.draviria.Log.Log;
import com.draviria.social.facebook.FacebookConfig;
import com.draviria.social.NativeSocialHandler;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.SocialNetworkSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidSocialHandler implements NativeSocialHandler {

    /**
     * Preference keys for the cached token and expiry, shared by isLoggedIn, the login listener,
     * the logout listener and the OAuth cleanup.
     */
    private static final String FACEBOOK_ACCESS_EXPIRES_NAME = "access_expires";
    private static final String FACEBOOK_ACCESS_TOKEN_NAME = "access_token";
    private Activity activity;
    private Facebook facebook;
    /**
     * Listener for the token extension started in onResume; it ignores every outcome, so a failed
     * extension leaves the session as it was.
     */
    private static class TokenRefreshServiceListener implements ServiceListener {

        @Override
        public void onComplete(Bundle values) {
            // do nothing on the refresh success
        }

        @Override
        public void onError(Error e) {
        }

        @Override
        public void onFacebookError(FacebookError e) {
        }
    }

    private AsyncFacebookRunner asyncFbRunner;
    private TokenRefreshServiceListener serviceListener;

    /**
     * FacebookConfig.APP_KEY is read once here, so it has to be assigned before this handler is
     * built; the constructor also calls publishInstall for the activity.
     */
    public AndroidSocialHandler(Activity activity) {
        this.activity = activity;
        facebook = new Facebook(FacebookConfig.APP_KEY);
        facebook.publishInstall(activity);
        asyncFbRunner = new AsyncFacebookRunner(facebook);

        this.serviceListener = new TokenRefreshServiceListener();
    }

    /**
     * Must be called from the activity's onActivityResult so the SDK can finish the authorize flow
     * and notify the listener passed to authorize.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Called on each activity resume to ask the SDK to extend the current token; the result is
     * ignored.
     */
    public void onResume() {
        facebook.extendAccessToken(activity, serviceListener);
    }

    @Override
    public void logout(SocialNetworkRequestHandler reqHandler) {
        // The listener clears the cached token and expiry, then runs reqHandler with no retry.
        asyncFbRunner.logout(activity, new FacebookLogoutListener(reqHandler));
    }

    @Override
    public boolean isLoggedIn(SocialNetworkSource socialNetwork) {
        // restore the cached access token and expiry into the session
        SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
        String access_token = mPrefs.getString(FACEBOOK_ACCESS_TOKEN_NAME, null);
        // 0 means no expiry was stored; in that case the SDK's current expiry is left untouched.
        long expires = mPrefs.getLong(FACEBOOK_ACCESS_EXPIRES_NAME, 0);

        // A missing cached token is not pushed to the SDK, so a token the SDK already holds in
        // memory stays in effect.
        if (access_token != null) {
            Log.d(LOGGING_TAG, "Setting the facebook access token");
            facebook.setAccessToken(access_token);
        }
        if (expires != 0) {
            Log.d(LOGGING_TAG, "Setting the facebook access expires : " + expires);
            facebook.setAccessExpires(expires);
        }

        Log.d(LOGGING_TAG, socialNetwork + " logged in status : " + facebook.isSessionValid());
        return facebook.isSessionValid();
    }

    @Override
    public void request(final SocialNetworkRequestHandler reqHandler) {
        // if not logged in, authorize first and run the request without retry
        if (!isLoggedIn(reqHandler.network.getNetworkSource())) {
            // The authorize dialog is posted to the UI thread because request can also be reached
            // from a response callback, as in the OAuth retry below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    facebook.authorize(activity, FacebookConfig.PERMISSIONS, new FacebookLoginListener(reqHandler));
                }
            });
        } else {
            // With a valid session the response goes through GenericResponseListener so an OAuth
            // error can lead to a new attempt.
            executeRequest(reqHandler, true);
        }
    }

    /**
     * Copies the handler's parameters into a Bundle and runs the Graph API call asynchronously
     * with the handler's HTTP method name. With retryOnFailure the response first passes through
     * GenericResponseListener; otherwise reqHandler receives it directly, which ends the retry
     * chain after a fresh login or a logout.
     */
    private void executeRequest(SocialNetworkRequestHandler reqHandler, boolean retryOnFailure) {
        Log.d(LOGGING_TAG, "Executing the Facebook graph api : " + reqHandler.requestPath);
        Bundle params = new Bundle();
        // Every key and value must be a String, since both are cast before being put into the
        // Bundle.
        for (Object paramName : reqHandler.requestParams.keySet()) {
            params.putString((String) paramName, (String) reqHandler.requestParams.get(paramName));
        }
        if (reqHandler.requestPath != null) {
            if (retryOnFailure) {
                asyncFbRunner
                        .request(reqHandler.requestPath, params, reqHandler.requestMethod.name(),
                                new GenericResponseListener(reqHandler), null);
            } else {
                asyncFbRunner.request(reqHandler.requestPath, params, reqHandler.requestMethod.name(), reqHandler,
                        null);
            }
        } else {
            // its a dummy handler which just needed the login handler
            reqHandler.onComplete(null, null);
        }
    }

    /**
     * context is cast to both Context and Activity, so it must be an Activity; the apprequests
     * dialog is opened on its UI thread with the handler's parameters.
     */
    @Override
    public void sendAppRequest(final Object context, final SocialNetworkRequestHandler reqHandler) {
        final Context ctx = (Context) context;
        Activity act = (Activity) context;
        final Bundle params = new Bundle();
        for (Object paramName : reqHandler.requestParams.keySet()) {
            params.putString((String) paramName, (String) reqHandler.requestParams.get(paramName));
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebook.dialog(ctx, "apprequests", params, new DialogListener() {
                    @Override
                    public void onCancel() {
                        // A cancel reaches the handler as SocialErrors.CANCELED.
                        reqHandler.onError(SocialErrors.CANCELED);
                    }
                    
                    @Override
                    public void onComplete(Bundle values) {
                        // Only a result holding a "request" id counts as sent. Without one, the
                        // dialog closed without sending and it is handled as a cancel.
                        final String returnId = values.getString("request");
                        if(returnId!=null){
                            List<String> toNetworkIds = new ArrayList<String>(); 
                            // Every result key starting with "to" is taken as holding a recipient
                            // id; the list order follows the Bundle's key set, which need not
                            // match the recipients' order.
                            for (String key : values.keySet()) {
                                if(key.startsWith("to")){
                                    toNetworkIds.add(values.getString(key));
                                }
                            }
                            Toast.makeText(ctx, "Request sent: " + returnId, Toast.LENGTH_SHORT).show();
                            reqHandler.onComplete(null, null);
                            // setResponse is called only after onComplete has returned.
                            reqHandler.setResponse(toNetworkIds);
                            return;
                        }
                        onCancel();
                    }
                    
                    @Override
                    public void onFacebookError(FacebookError e) {
                        reqHandler.onFacebookError(e, null);
                    }
                    
                    @Override
                    public void onError(DialogError e) {
                        reqHandler.onError(e);
                    }

                    public void onCancel(DialogInterface dialog) {
                    }
                });
                }
            });
    }

    /**
     * Handles the authorize dialog started by request: on success it caches the new token and
     * expiry and then runs the pending request without retry, while cancel and errors go to the
     * handler's onError.
     */
    private class FacebookLoginListener implements DialogListener {

        private SocialNetworkRequestHandler requestListener;

        public FacebookLoginListener(SocialNetworkRequestHandler requestListener) {
            this.requestListener = requestListener;
        }

        @Override
        public void onCancel() {
            // Cancel uses the no-argument onError, whereas sendAppRequest passes
            // SocialErrors.CANCELED.
            requestListener.onError();
        }

        @Override
        public void onComplete(Bundle values) {
            Log.d(LOGGING_TAG, "Facebook login successful, save the access token..");

            SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(FACEBOOK_ACCESS_TOKEN_NAME, facebook.getAccessToken());
            editor.putLong(FACEBOOK_ACCESS_EXPIRES_NAME, facebook.getAccessExpires());
            // commit writes synchronously, so the next isLoggedIn call reads the new token.
            editor.commit();

            // false means that an error in the response after a fresh login goes straight to the
            // handler instead of starting another login.
            executeRequest(requestListener, false);
        }

        @Override
        public void onError(DialogError error) {
            requestListener.onError(error);
        }

        @Override
        public void onFacebookError(FacebookError error) {
            requestListener.onError(error);
        }
    }

    /**
     * Keeps GenericResponseListener's error forwarding but replaces its response handling: it
     * clears the cache and then runs reqHandler, so a handler with a null path completes through
     * onComplete(null, null).
     */
    private class FacebookLogoutListener extends GenericResponseListener {

        public FacebookLogoutListener(SocialNetworkRequestHandler reqHandler) {
            super(reqHandler);
        }

        @Override
        public void onComplete(String response, Object state) {
            Log.d(LOGGING_TAG, "Facebook logout response recieved : " + response);

            // remove access_token and expires from cache
            SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(FACEBOOK_ACCESS_TOKEN_NAME);
            editor.remove(FACEBOOK_ACCESS_EXPIRES_NAME);
            editor.commit();

            // No retry here, so the response is not checked for OAuth errors.
            executeRequest(reqHandler, false);
        }
    }

    /**
     * Forwards every SDK callback to reqHandler, first checking successful responses for an OAuth
     * error.
     */
    private class GenericResponseListener implements RequestListener {

        protected SocialNetworkRequestHandler reqHandler;

        public GenericResponseListener(SocialNetworkRequestHandler reqHandler) {
            this.reqHandler = reqHandler;
        }

        @Override
        public void onComplete(String response, Object state) {
            Log.d(LOGGING_TAG, "Response recieved : " + response);


            try {
                // check if response has error for unauthorized user
                JSONObject json = new JSONObject(response);
                if (json.has("error")) {
                    JSONObject error = json.getJSONObject("error");
                    // Only the OAuthException type triggers cleanup; a body like
                    // {"error":{"type":"Other"}} reaches reqHandler as a normal response.
                    if (error.has("type") && error.getString("type").equals("OAuthException")) {
                        // remove access_token and expires from cache and retry
                        SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.remove(FACEBOOK_ACCESS_TOKEN_NAME);
                        editor.remove(FACEBOOK_ACCESS_EXPIRES_NAME);
                        editor.commit();

                        // request reads the now-empty preferences and either starts authorize or
                        // executes again with retry on; reqHandler's onComplete is not called for
                        // this response.
                        request(reqHandler);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs for every response, except the ones that started a new request above.
            reqHandler.onComplete(response, state);
        }

        @Override
        public void onFacebookError(FacebookError error, Object state) {
            // Error callbacks are passed through without inspection, so they never lead to a new
            // attempt.
            reqHandler.onFacebookError(error, state);
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException error, Object state) {
            reqHandler.onFileNotFoundException(error, state);
        }

        @Override
        public void onIOException(IOException error, Object state) {
            reqHandler.onIOException(error, state);
        }

        @Override
        public void onMalformedURLException(MalformedURLException error, Object state) {
            reqHandler.onMalformedURLException(error, state);
        }
    }
}
