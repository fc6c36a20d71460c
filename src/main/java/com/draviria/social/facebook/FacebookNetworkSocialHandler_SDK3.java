/*
 * Bridges the app's social requests to the Facebook SDK 3 Session API through one shared handler,
 * bound to the Activity given when it is first created. Each operation first checks whether the
 * active Session is open. If it is not, it opens one through checkAndCreateSession and
 * LoginRequestCallback. If it is, it checks the granted permissions and either runs a Graph
 * request or asks for the missing permissions, and FbStatusCallback restarts the caller's request
 * once the session is open again. Results flow back through the inner callback classes to
 * callerHandler.onComplete. Failures go through onError, which logs, notifies the handler, may
 * report to Crittercism and shows a toast.
 */
package com.draviria.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.draviria.social.INativeSocialHandler;
import com.draviria.social.LoginHandler;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.SocialNetworkSource;
import com.draviria.social.data.SocialUser;
import com.draviria.util.Utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Native Handler for Facebook
public class FacebookNetworkSocialHandler_SDK3 implements INativeSocialHandler {

    /**
     * Log tag used by onError.
     */
    private static final String TAG = "FACEBOOK_NSH";
    /**
     * The Activity passed to the first getInstance call; it hosts sessions, dialogs, toasts and
     * UI-thread work until disposeOnFinish clears the instance.
     */
    private Activity activity;

    /**
     * Created lazily by getInstance and reset to null by disposeOnFinish, so the next getInstance
     * binds to a new Activity.
     */
    private static FacebookNetworkSocialHandler_SDK3 instance;

    /**
     * Once an instance exists, the activity argument is ignored and the stored Activity is kept.
     */
    public static FacebookNetworkSocialHandler_SDK3 getInstance(Activity activity) {

        if (instance == null) {
            instance = new FacebookNetworkSocialHandler_SDK3(activity);
        }
        return instance;
    }

    private FacebookNetworkSocialHandler_SDK3(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isLoggedIn() {

        // Returns false when there is no active session; otherwise it reports whether that session
        // is in an opened state.
        return Session.getActiveSession() != null ? Session.getActiveSession().isOpened() : false;
    }

    @Override
    public void logout(SocialNetworkRequestHandler callerHandler) {
        try {
            Session session = Session.getActiveSession();
            // closeAndClearTokenInformation also drops the cached token, so the next login must
            // authorize again; an already closed session is left as is but still reported as
            // closed.
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
            // The same "CLOSED" string is passed as both results; any exception raised above goes
            // through onError instead.
            callerHandler.onComplete("CLOSED", "CLOSED");
        } catch (Exception e) {
            onError(e, callerHandler);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
        // Forwards the login or permission Activity result to the active session so it can finish
        // opening; data must be an Intent.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, (Intent) data);
        }
    }

    @Override
    public void onResume() {
    }

    /**
     * Hands control straight back to the caller, whose startRequest picks the concrete operation.
     */
    @Override
    public void request(final SocialNetworkRequestHandler callerHandler) {
        callerHandler.startRequest();
    }

    /**
     * Same as the one-argument overload; fromUser does not change the behaviour.
     */
    @Override
    public void request(final SocialNetworkRequestHandler callerHandler, SocialUser fromUser) {
        callerHandler.startRequest();
    }

    @Override
    public void sendAppRequest(final Object arg0, final SocialNetworkRequestHandler callerHandler) {

        // Copies requestParams into the dialog Bundle; every key and value is cast to String, so a
        // non-String entry throws before any dialog appears.
        Bundle params = new Bundle();
        Iterator<?> it = callerHandler.requestParams.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            params.putString((String) key, (String) callerHandler.requestParams.get(key));
        }

        // The WebDialog is a view, so it is built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override

                            public void onComplete(Bundle values, FacebookException error) {
                                // A cancel exception and any other exception both reach
                                // callerHandler.onError; only the toast text differs.
                                if (error != null) {

                                    if (error instanceof FacebookOperationCanceledException) {
                                        callerHandler.onError(error);
                                        Toast.makeText(activity.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                                    } else {

                                        callerHandler.onError(error);
                                        Toast.makeText(activity.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // On success the "request" value is passed as both onComplete
                                    // arguments; a missing value is treated as a cancellation.
                                    final String requestIds = values.getString("request");
                                    if (requestIds != null) {
                                        callerHandler.onComplete(requestIds, requestIds);
                                        Toast.makeText(activity.getApplicationContext(), "Request sent", Toast.LENGTH_SHORT).show();
                                    } else {
                                        callerHandler.onError(error);
                                        Toast.makeText(activity.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        })
                        .build();
                requestsDialog.show();
            }
        });
    }

    /**
     * With no active session a new one is created. A closed session cannot be reopened and one stuck in
     * OPENING cannot start another open, so both are replaced by a new session that becomes the
     * active one.
     */
    private Session checkAndCreateSession() {
        Session session = Session.getActiveSession();

        if (session == null || session.isClosed() || session.getState().equals(SessionState.OPENING)) {
            session = new Session.Builder(activity).
                    setApplicationId(FacebookConfig.APP_KEY).
                    build();
            // Making the new session active lets isLoggedIn, login and the callbacks, which all
            // read Session.getActiveSession, see it.
            Session.setActiveSession(session);
        }

        return session;
    }

    @Override
    public void login(SocialNetworkRequestHandler callerHandler) {

        // Public logins always take the registration path, so MeRequestCallback also fetches the
        // profile picture.
        login(callerHandler, true);
    }

    /**
     * This works in two passes: when logged out it opens the session and LoginRequestCallback
     * calls back in, and the second pass finds the session open and issues the /me request.
     */
    private void login(SocialNetworkRequestHandler<?> callerHandler, boolean loginForRegistration) {

        if (!isLoggedIn()) {
            Session session = checkAndCreateSession();
            Session.OpenRequest openRequest
                    = new Session.OpenRequest(activity)
                    .setCallback(new LoginRequestCallback(callerHandler, loginForRegistration));
            // checkAndCreateSession never returns null, so this check is only a guard.
            if (session != null) {
                // openRequest sets no permissions, so only the SDK's default read access is asked
                // for here.
                session.openForRead(openRequest);
            }
        } else {

            final Request meRequest = Request.newMeRequest(
                    Session.getActiveSession(),
                    new MeRequestCallback(callerHandler, loginForRegistration));

            // The /me request is started from the UI thread; MeRequestCallback receives the
            // result.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    meRequest.executeAsync();
                }
            });
        }
    }

    /**
     * When logged out, the caller is wrapped in a FacebookLoginHandler and login runs with
     * loginForRegistration false, so the /me JSON goes to that wrapper without the picture lookup.
     */
    public void getFriends(SocialNetworkRequestHandler callerHandler) {

        if (!isLoggedIn()) {

            LoginHandler loginHandler = new FacebookLoginHandler
                    (SocialNetworkSource.FACEBOOK.getSocialNetwork(), callerHandler);
            loginHandler.resListener = callerHandler.resListener;

            login(loginHandler, false);
        } else {

            Session session = Session.getActiveSession();
            List<String> permission_list = session.getPermissions();

            // Every entry of READ_PERMISSIONS must be granted; for example, if READ_PERMISSIONS is
            // [a, b] and only [a] is granted, the else branch asks for the new permissions.
            if (isSubsetOf(FacebookConfig.READ_PERMISSIONS, permission_list)) {

                // callerHandler must implement Request.GraphUserListCallback, or this cast throws
                // ClassCastException.
                final Request friendRequest = Request.newMyFriendsRequest(
                        Session.getActiveSession(),
                        (Request.GraphUserListCallback) callerHandler);

                // requestParams become the Graph query parameters of the friends request; keys and
                // values must be Strings.
                Bundle params = new Bundle();
                for (Object key : callerHandler.requestParams.keySet()) {

                    params.putString((String) key, (String) callerHandler.requestParams.get(key));
                }

                friendRequest.setParameters(params);

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        friendRequest.executeAsync();
                    }
                });
            } else {

                // FbStatusCallback is attached both to the permission request and to the session;
                // when the session reports opened, it restarts the caller's request, which now
                // finds the permissions granted.
                Session.NewPermissionsRequest newPermissionsRqst
                        = new Session.NewPermissionsRequest(
                        activity,
                        FacebookConfig.READ_PERMISSIONS);

                FbStatusCallback callback = new FbStatusCallback(callerHandler);
                newPermissionsRqst.setCallback(callback);
                Session.getActiveSession().addCallback(callback);
                Session.getActiveSession().requestNewReadPermissions(newPermissionsRqst);
            }
        }
    }

    /**
     * Works like getFriends but checks PUBLISH_PERMISSIONS and sends the caller's own path and
     * method, for example "/me/feed" with POST from FacebookPublishHandler.
     */
    public void publish(final SocialNetworkRequestHandler callerHandler) {

        if (!isLoggedIn()) {

            LoginHandler loginHandler = new FacebookLoginHandler
                    (SocialNetworkSource.FACEBOOK.getSocialNetwork(), callerHandler);
            loginHandler.resListener = callerHandler.resListener;

            login(loginHandler, false);
        } else {
            // Check whether user has publish permissions or get them
            Session session = Session.getActiveSession();
            List<String> permission_list = session.getPermissions();

            // If user has permission then publish else query permissions
            if (isSubsetOf(FacebookConfig.PUBLISH_PERMISSIONS, permission_list)) {

                Bundle params = new Bundle();
                Iterator<?> it = callerHandler.requestParams.keySet().iterator();
                while (it.hasNext()) {
                    Object key = it.next();
                    params.putString((String) key, (String) callerHandler.requestParams.get(key));
                }

                // HttpMethod.valueOf matches by constant name, so the caller's requestMethod name
                // must be a constant HttpMethod has, or IllegalArgumentException is thrown.
                final Request publishRequest = new Request(Session.getActiveSession(),
                        callerHandler.requestPath, params,
                        HttpMethod.valueOf(callerHandler.requestMethod.name()),
                        new PublishRequestCallback(callerHandler));

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        publishRequest.executeAsync();
                    }
                });
            } else {
                // If user does not have publish permissions then request them
                Session.NewPermissionsRequest newPermissionsRqst
                        = new Session.NewPermissionsRequest(
                        activity,
                        FacebookConfig.PUBLISH_PERMISSIONS);
                FbStatusCallback callback = new FbStatusCallback(callerHandler);
                newPermissionsRqst.setCallback(callback);
                Session.getActiveSession().addCallback(callback);
                Session.getActiveSession().requestNewPublishPermissions(newPermissionsRqst);
            }
        }
    }

    /**
     * The handler gets onError twice: once with the raw exception, then with INVALID_ACCESS_TOKEN
     * when the message contains "error validating access token" in any case, or else with DEFAULT.
     */
    private void onError(final Exception e, SocialNetworkRequestHandler<?> callerHandler) {

        Log.e(TAG, "Exception :" + e.getMessage());
        callerHandler.onError(e);

        // A null message still yields the text "Facebook Exception : null", so the checks below
        // never see null.
        String exceptionMessage = e.getMessage();
        String errorMessage = "Facebook Exception : " + exceptionMessage;

        if (Utilities.toLowerCase(errorMessage).contains("error validating access token")) {

            callerHandler.onError(SocialErrors.INVALID_ACCESS_TOKEN);
        } else {
            callerHandler.onError(SocialErrors.DEFAULT);
        }

        boolean sendToCrittercism = false;

        // Any "200" in the text counts; for example, "(#200) ..." with granted [email,
        // publish_actions] becomes "... - Permissions : email,publish_actions," including the
        // trailing comma.
        if (errorMessage.contains("200")) {

            if (Session.getActiveSession() != null) {
                List<String> permission_list = Session.getActiveSession().getPermissions();
                errorMessage = errorMessage + " - Permissions : ";
                for (String permission : permission_list) {

                    errorMessage += permission + ",";
                }
            }

            sendToCrittercism = true;
        } else if (errorMessage.contains("access token")) {

            sendToCrittercism = true;
        }

        // The original exception is kept as the cause, so the Crittercism report holds both the
        // added context and the SDK stack trace.
        Exception customException = new Exception(errorMessage, e);

        if (sendToCrittercism) {

            Crittercism.logHandledException(customException);
        }

        // Posted to the UI thread because onError is also called from SDK callbacks; the toast
        // shows the original message, not the text with permissions added.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(),
                        "Facebook Exception : " + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true when every element of subset is in superset, and always true for an empty
     * subset; [a] in [a, b] gives true, [a, c] in [a, b] gives false.
     */
    private boolean isSubsetOf(
            Collection<String> subset,
            Collection<String> superset) {

        for (String string : subset) {

            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * isLocationSwitch must not be null, since it is unboxed; when it is true, the instance and
     * its Activity are kept.
     */
    public static void disposeOnFinish(Boolean isLocationSwitch) {
        if (!isLocationSwitch && instance != null) {
            synchronized (instance) {
                instance = null;
            }
        }
    }

    /**
     * Session status callback for the open started by login; it may fire several times as the
     * state changes and removes itself on the first error or opened state, ignoring states such as
     * OPENING.
     */
    private class LoginRequestCallback implements com.facebook.Session.StatusCallback {

        private SocialNetworkRequestHandler<?> callerHandler;

        private boolean loginForRegistration;

        public LoginRequestCallback(SocialNetworkRequestHandler<?> callerHandler,
                                    boolean loginForRegistration) {
            this.callerHandler = callerHandler;
            this.loginForRegistration = loginForRegistration;
        }

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (exception != null) {
                onError(exception, callerHandler);
                Session.getActiveSession().removeCallback(this);
            } else if (state.isOpened()) {
                Session.getActiveSession().removeCallback(this);
                // The login is only resumed when requestPath contains "/me"; requestPath must be
                // non-null here.
                if (callerHandler.requestPath.contains("/me")) {
                    synchronized (FacebookNetworkSocialHandler_SDK3.this) {
                        // Calling login again now takes its logged-in branch and sends the /me
                        // request with the same registration flag.
                        FacebookNetworkSocialHandler_SDK3.this.login(callerHandler, loginForRegistration);
                    }
                }
            }
        }
    }

    /**
     * Handles the /me response: for registration it first looks up the profile picture, otherwise
     * it returns the user JSON as it came.
     */
    private class MeRequestCallback implements Request.GraphUserCallback {

        private boolean loginForRegistration = false;

        private SocialNetworkRequestHandler<?> callerHandler;

        public MeRequestCallback(SocialNetworkRequestHandler<?> callerHandler,
                                 boolean loginForRegistration) {
            this.callerHandler = callerHandler;
            this.loginForRegistration = loginForRegistration;
        }

        @Override
        public void onCompleted(GraphUser user, Response response) {

            if (response.getError() != null) {
                onError(response.getError().getException(), callerHandler);
            } else {

                if (loginForRegistration) {
                    getUserInfo(response, callerHandler);
                } else {

                    GraphObject graph = response.getGraphObject();
                    JSONObject jso = graph.getInnerJSONObject();

                    String str = null;

                    try {
                        // If serialisation fails, str stays null and null is still passed to
                        // onComplete.
                        str = jso.toString(0);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    callerHandler.onComplete(str, response);
                }
            }
        }

        /**
         * Reads the user id and runs an FQL profile_pic query; for example, id "123" gives "SELECT
         * url, is_silhouette FROM profile_pic WHERE id = 123", and a missing id puts the text null
         * in its place.
         */
        private void getUserInfo(Response response, SocialNetworkRequestHandler<?> callerHandler) {
            GraphObject graph = response.getGraphObject();
            JSONObject jso = graph.getInnerJSONObject();
            String userId = null;

            try {
                userId = jso.getString("id");
            } catch (JSONException e) {

                e.printStackTrace();
            }

            String fqlQuery = "SELECT url, is_silhouette FROM profile_pic WHERE id = " + userId;
            Bundle params = new Bundle();
            params.putString("q", fqlQuery);
            Session session = Session.getActiveSession();
            final Request request = new Request(session,
                    "/fql",
                    params,
                    HttpMethod.GET,
                    new UserInfoRequestCallback(response, callerHandler));
            // Runs from the SDK callback thread without going through runOnUiThread;
            // UserInfoRequestCallback merges the result.
            Request.executeBatchAsync(request);
        }

        /**
         * Keeps the original /me response so the picture id can be merged into that user JSON.
         */
        private class UserInfoRequestCallback implements Request.Callback {

            private Response response;

            private SocialNetworkRequestHandler<?> callerHandler;

            public UserInfoRequestCallback(Response response, SocialNetworkRequestHandler<?> callerHandler) {
                this.response = response;
                this.callerHandler = callerHandler;
            }

            @Override
            public void onCompleted(Response fqlResponse) {

                if (fqlResponse.getError() != null) {
                    onError(fqlResponse.getError().getException(), callerHandler);
                } else {
                    // The user JSON comes from the stored /me response, while the FQL response is
                    // what goes to onComplete as its second argument.
                    GraphObject graph = this.response.getGraphObject();
                    JSONObject jso = graph.getInnerJSONObject();
                    String str = null;

                    try {
                        // JSONObject.put with a null value removes the key, so silhouette or
                        // unreadable pictures leave no "picture" field.
                        jso.put("picture", getProfilePicId(fqlResponse));
                        str = jso.toString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callerHandler.onComplete(str, fqlResponse);
                }
            }

            /**
             * Takes the file name between the last '/' and the last '.' and gives it a .png
             * extension; for example, ".../p/12_34_n.jpg" gives "12_34_n.png". A silhouette, or an
             * empty or missing data array, returns null.
             */
            private String getProfilePicId(Response fqlResponse) {
                GraphObject graph = fqlResponse.getGraphObject();
                JSONObject jso = graph.getInnerJSONObject();
                String profilePicId = null;

                try {
                    JSONObject jo = jso.getJSONArray("data").getJSONObject(0);
                    if (!jo.getBoolean("is_silhouette")) {
                        // The url must contain a '.' after its last '/', since substring is not
                        // guarded here.
                        String url = jo.getString("url");
                        profilePicId = url.substring(url.lastIndexOf("/")
                                + 1, url.lastIndexOf(".")) + ".png";
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                return profilePicId;
            }
        }
    }

    /**
     * Completes publish requests: an SDK error goes through onError, otherwise the Response's
     * toString text and the Response itself go to the caller.
     */
    private class PublishRequestCallback implements Request.Callback {

        private SocialNetworkRequestHandler<?> callerHandler;

        public PublishRequestCallback(SocialNetworkRequestHandler<?> callerHandler) {
            this.callerHandler = callerHandler;
        }

        @Override
        public void onCompleted(Response response) {

            if (response.getError() != null) {

                onError(response.getError().getException(), callerHandler);
            } else {

                callerHandler.onComplete(response.toString(), response);
            }
        }
    }

    /**
     * Used for permission requests; it detaches itself on its first call whatever the state,
     * routes an error to onError, restarts the caller's request when the session is opened, and
     * drops every other state.
     */
    private class FbStatusCallback implements Session.StatusCallback {

        private SocialNetworkRequestHandler<?> callerHandler;

        public FbStatusCallback(SocialNetworkRequestHandler<?> callerHandler) {
            this.callerHandler = callerHandler;
        }

        @Override
        public void call(Session session, SessionState state, Exception exception) {

            Session.getActiveSession().removeCallback(this);
            if (exception != null) {
                onError(exception, callerHandler);
            } else {
                if (state.isOpened()) {
                    synchronized (FacebookNetworkSocialHandler_SDK3.this) {
                        callerHandler.startRequest();
                    }
                }
            }
        }
    }
}
