/*
 * Static entry point that the host game drives. initialize stores the game's credentials on the
 * single instance, and onCreate or onResume record the host activity. launch builds the online SDK
 * URL and starts PropellerSDKActivity for a result, which onActivityResult then hands to the
 * listener given at launch. The sync and acknowledge methods send backend requests on one
 * background thread and report the answers as local broadcasts, which
 * PropellerSDKBroadcastReceiver subclasses receive. Launches and syncs return false and do nothing
 * until both initialize and onCreate or onResume have run. The environment, activity, token and
 * executor are static and shared by every caller.
 */
package org.welnofen.lib.propeller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Propeller SDK: launches the online SDK and syncs the game's data with the backend
 * 
 */
public final class PropellerSDK {

    /**
     * The field is static, so this affects every later read of the environment; nothing here
     * switches back to PRODUCTION, and the tests reset the field directly.
     */
    public static void useSandbox() {
        sEnvironment = PropellerSDKEnvironment.SANDBOX;
    }

    /**
     * PRODUCTION until useSandbox, or initialize with useStaging, selects SANDBOX.
     */
    public static PropellerSDKEnvironment getEnvironment() {
        return sEnvironment;
    }

    /**
     * Created lazily on the first call. initialize, launch and PropellerSDKActivity all go through
     * this one object, so they share its credentials and listener.
     */
    public static PropellerSDK instance() {
        if (sInstance == null) {
            sInstance = new PropellerSDK();
        }
        return sInstance;
    }

    /**
     * Defaults are public mode on and test mode off. The environment is left as it is, so it stays
     * PRODUCTION unless useSandbox ran earlier.
     */
    public static void initialize(String gameId, String gameSecret) {
        initialize(gameId, gameSecret, true, false, false);
    }

    public static void initialize(String gameId, String gameSecret, boolean publicMode, boolean testMode,
            boolean useStaging) {
        // useStaging can only move the environment to SANDBOX; false leaves it as it was, so an
        // earlier useSandbox still holds.
        if (useStaging) {
            useSandbox();
        }
        PropellerSDK sdk = instance();
        sdk.mGameId = gameId;
        sdk.mGameSecret = gameSecret;
        sdk.mPublicMode = publicMode;
        sdk.mTestMode = testMode;
        // This flag gates launch and send, and it is set last, after the credentials.
        sdk.mInitialized = true;
    }

    /**
     * Read at the next launch. A null orientation is left out of the URL, and the SDK activity
     * then keeps its default orientation.
     */
    public void setOrientation(String orientation) {
        mOrientation = orientation;
    }

    /**
     * The token is static, so it survives a reset of the instance; null leaves it out of the
     * launch URL.
     */
    public static void setNotificationToken(String token) {
        sNotificationToken = token;
    }

    /**
     * The host activity is the context of launches and syncs.
     */
    public static void onCreate(Activity activity) {
        // launch starts the SDK activity from this activity, and send takes its application
        // context.
        sActivity = activity;
    }

    /**
     * Overwrites the activity from onCreate, so the most recently resumed host is the one used.
     */
    public static void onResume(Activity activity) {
        sActivity = activity;
    }

    /**
     * Hands the SDK activity's result to the listener of the launch. No data, as after the back
     * key, is an exit.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the host's own activities and are ignored.
        if (requestCode != PropellerSDKConstant.REQUEST_CODE) {
            return;
        }
        // When data is null, toMap gives an empty map, so action is null and the else branch
        // reports an exit. For example, a page URL "match?tournamentID=t1&matchID=m1" leaves
        // {tournamentID=t1, matchID=m1} once sdkAction is removed.
        HashMap<String, Object> map = PropellerSDKBroadcastReceiver.toMap(data == null ? null : data.getExtras());
        Object action = map.remove(PropellerSDKParam.SDK_ACTION.value());
        // The listener stored by the last launch.
        PropellerSDKListener listener = instance().mListener;
        if ("match".equals(action)) {
            listener.sdkCompletedWithMatch(map);
        } else if ("failed".equals(action)) {
            // The message is passed on its own and also stays in the map.
            listener.sdkFailed((String) map.get(PropellerSDKParam.MESSAGE.value()), map);
        } else {
            listener.sdkCompletedWithExit();
        }
    }

    public boolean launch(PropellerSDKListener listener) {
        // With a null result, only the base parameters go into the URL.
        return launch("launch", null, listener);
    }

    public boolean launchWithMatchResult(Map<String, Object> result, PropellerSDKListener listener) {
        // The result's entries are put after the base parameters, so an entry with the same key
        // replaces a base one.
        return launch("matchResult", result, listener);
    }

    public boolean sdkSocialLoginCompleted(Map<String, Object> data) {
        // The map becomes the JSON argument of the page's callback, so {name=ann} runs
        // onLogin({"name":"ann"}). The call returns false when no SDK activity is waiting on a
        // socialLogin.
        return PropellerSDKActivity.completeSocial("socialLogin", new JSONObject(data).toString());
    }

    public boolean sdkSocialInviteCompleted() {
        // Empty arguments run the callback with no value, as in onInvite().
        return PropellerSDKActivity.completeSocial("socialInvite", "");
    }

    public boolean sdkSocialShareCompleted() {
        return PropellerSDKActivity.completeSocial("socialShare", "");
    }

    /**
     * There is no failure intent, so a failed request broadcasts nothing. On success the broadcast
     * carries the count as an int extra.
     */
    public void syncChallengeCounts() {
        send("GET", PropellerSDKDynamicData.CHALLENGE_API_URL, "/challengecount", null, json ->
                new Intent("PropellerSDKChallengeCountChanged").putExtra("count", json.getInt("count")));
    }

    public void syncTournamentInfo() {
        send("GET", PropellerSDKDynamicData.TOURNAMENT_API_URL, "/tournamentinfo", null, json -> {
            Intent intent = new Intent("PropellerSDKTournamentInfo");
            // All four fields must be in the answer. A missing one throws JSONException inside
            // send, which logs it and broadcasts nothing.
            for (String key : new String[] { "name", "campaignName", "sponsorName", "logo" }) {
                intent.putExtra(key, json.getString(key));
            }
            return intent.putExtra("startDate", json.getLong("startDate"))
                    .putExtra("endDate", json.getLong("endDate"));
        });
    }

    /**
     * Asks for the oldest pending transaction of virtual goods.
     */
    public boolean syncVirtualGoods() {
        // The array is copied into an ArrayList for putStringArrayListExtra. A missing key fails
        // the whole sync.
        return send("GET", PropellerSDKDynamicData.TRANSACTION_API_URL, "/virtualgoods", null, json -> {
            ArrayList<String> virtualGoods = new ArrayList<String>();
            JSONArray array = json.getJSONArray("virtualGoods");
            for (int i = 0; i < array.length(); i++) {
                virtualGoods.add(array.getString(i));
            }
            return new Intent("PropellerSDKVirtualGoodList")
                    .putExtra("transactionID", json.getString("transactionID"))
                    .putStringArrayListExtra("virtualGoods", virtualGoods);
        });
    }

    /**
     * A successful acknowledgement that the backend refuses, or cannot take, is rolled back.
     */
    public boolean acknowledgeVirtualGoods(String transactionId, boolean success) {
        // A rollback is prepared only when success is true, so a failed acknowledgement of false
        // broadcasts nothing.
        Intent rollback = success
                ? new Intent("PropellerSDKVirtualGoodRollback").putExtra("transactionID", transactionId)
                : null;
        // The answer gives null, so an accepted acknowledgement broadcasts nothing, and the
        // rollback goes out only when the request throws. For ("t1", true), the query adds
        // transactionID=t1&success=true after the credentials.
        return send("POST", PropellerSDKDynamicData.TRANSACTION_API_URL, "/acknowledge", rollback, json -> null,
                "transactionID", transactionId, "success", String.valueOf(success));
    }

    /**
     * Both public launch methods end here. A false return means nothing was started and the
     * listener was not replaced.
     */
    private boolean launch(String action, Map<String, Object> result, PropellerSDKListener listener) {
        if (!mInitialized || sActivity == null) {
            return false;
        }
        // Stored before the activity starts, because onActivityResult and every
        // PropellerSDKActivity hook read the listener from the instance.
        mListener = listener;
        // LinkedHashMap keeps insertion order, so the query parameters appear in this order, with
        // any result entries last.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(PropellerSDKParam.SDK_ACTION.value(), action);
        params.put(PropellerSDKParam.LAUNCHER_VERSION.value(), PropellerSDKConstant.LAUNCHER_VERSION);
        params.put(PropellerSDKParam.BUILD_NUMBER.value(), PropellerSDKConstant.BUILD_NUMBER);
        params.put(PropellerSDKParam.GAME_ID.value(), mGameId);
        params.put(PropellerSDKParam.GAME_SECRET.value(), mGameSecret);
        params.put(PropellerSDKParam.OS_TYPE.value(), PropellerSDKConstant.OS_TYPE);
        params.put(PropellerSDKParam.OS_VERSION.value(), Build.VERSION.RELEASE);
        params.put(PropellerSDKParam.ORIENTATION.value(), mOrientation);
        params.put(PropellerSDKParam.NOTIFICATION_PROVIDER.value(), PropellerSDKConstant.PUSH_NOTIFICATION_PROVIDER);
        params.put(PropellerSDKParam.NOTIFICATION_TOKEN.value(), sNotificationToken);
        params.put(PropellerSDKParam.NOTIFICATION_VERSION.value(), PropellerSDKConstant.PUSH_NOTIFICATION_VERSION);
        params.put(PropellerSDKParam.DEVELOPMENT.value(), mTestMode);
        params.put(PropellerSDKParam.OPTIMIZE.value(), mPublicMode);
        if (result != null) {
            params.putAll(result);
        }
        // The base URL is read through the dynamic data, so it follows the current environment.
        Uri.Builder url = Uri.parse(String.valueOf(PropellerSDKDynamicData.ONLINE_SDK_URL.value(sActivity))).buildUpon();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Null values, such as an unset orientation or token, are skipped rather than written
            // as "null". Other values go through String.valueOf, so a score of 42 becomes "42".
            if (param.getValue() != null) {
                url.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Intent intent = new Intent(sActivity, PropellerSDKActivity.class)
                .putExtra(PropellerSDKParam.WEBSITE.value(), url.build().toString());
        // REQUEST_CODE is the only code onActivityResult accepts, so the host must pass its
        // results on.
        sActivity.startActivityForResult(intent, PropellerSDKConstant.REQUEST_CODE);
        return true;
    }

    /**
     * Sends the request off the calling thread, then broadcasts what the answer gives, or the
     * failure intent when the request fails. Nothing is sent before initialize and onCreate.
     */
    private boolean send(final String method, PropellerSDKDynamicData api, String path, final Intent failure,
            final Answer answer, final String... query) {
        // The same gate as launch: initialize must have run and an activity must be recorded.
        if (!mInitialized || sActivity == null) {
            return false;
        }
        // The context, URL and credentials are captured now, so a later initialize does not change
        // a request that is already queued.
        final Context context = sActivity.getApplicationContext();
        final String url = api.value(context) + path;
        final String gameId = mGameId;
        final String gameSecret = mGameSecret;
        sExecutor.execute(() -> {
            // Starts as the failure intent and is replaced only when the answer is parsed. An
            // exception from the request or the answer leaves the failure intent in place.
            Intent intent = failure;
            try {
                intent = answer.broadcast(WelnofenAPI.request(method, url, gameId, gameSecret, query));
            } catch (IOException | JSONException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem with " + method + " " + url);
            }
            // Null when there is no failure intent and the request failed, or when the answer
            // gives no broadcast.
            if (intent != null) {
                // A local broadcast, so only receivers registered with LocalBroadcastManager in
                // this process get it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        return true;
    }

    /**
     * Turns the backend's answer into the broadcast to send, or null for none.
     */
    private interface Answer {
        /**
         * Runs on the executor thread; a JSONException thrown here is handled like a failed
         * request.
         */
        Intent broadcast(JSONObject json) throws JSONException;
    }

    /**
     * Tests set this to null to get a fresh, uninitialized instance.
     */
    static PropellerSDK sInstance;
    /**
     * Null blocks launch and send.
     */
    static Activity sActivity;
    static PropellerSDKEnvironment sEnvironment = PropellerSDKEnvironment.PRODUCTION;
    /**
     * One thread runs the requests in the order they are made.
     */
    static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static String sNotificationToken;

    /**
     * Replaced at each launch, and read by onActivityResult and every PropellerSDKActivity
     * callback.
     */
    PropellerSDKListener mListener;
    /**
     * Set only by initialize.
     */
    private boolean mInitialized;
    private String mGameId;
    private String mGameSecret;
    private boolean mPublicMode;
    private boolean mTestMode;
    private String mOrientation;
}
