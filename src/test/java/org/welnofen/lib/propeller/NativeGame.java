/*
 * Replaces the bridge's native callbacks with overrides that print each call, append a readable
 * form of it to calls and keep its map in lastMap, so tests can check what reached the native
 * side. The static helpers drive a Robolectric run from outside. pointAt writes the SDK's URLs
 * before the SDK starts, HostActivity relays a host's lifecycle into sGame, and openSdk, page and
 * backToHost walk one SDK session from launch back to the host. Call drain before reading calls.
 */
package org.welnofen.lib.propeller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * STAND-IN for the native game, which cannot run here: its overrides take the place of the
 * bridge's native methods and print and record each call. Shared by the tests and HostExample.
 */
public class NativeGame extends PropellerSDKBridge {

    /** The host's activity: forwards its lifecycle to the bridge as the native game's does. */
    public static class HostActivity extends Activity {
        /**
         * Static because Android creates the activity itself; it must be set before the activity
         * is built, or onCreate fails on null.
         */
        static NativeGame sGame;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sGame.onCreate(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            sGame.onResume(this);
        }

        @Override
        protected void onPause() {
            sGame.onPause(this);
            super.onPause();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            sGame.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** Points the SDK's URLs at the backend's stand-in through the stored dynamic data. */
    public static void pointAt(Context context, String url) {
        for (String key : new String[] { "ChallengeApiUrl", "TournamentApiUrl", "TransactionApiUrl", "OnlineSdkUrl" }) {
            storeDynamicData(context, key, "{\"type\":\"string\",\"value\":\"" + url + "\"}");
        }
    }

    /** Stores the text under the dynamic-data key, where PropellerSDKStorage reads it. */
    public static void storeDynamicData(Context context, String key, String text) {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the value is in place when this
        // returns.
        context.getSharedPreferences(context.getPackageName() + PropellerSDKConstant.SHARED_PREFERENCES_QUALIFIER, 0)
                .edit().putString(key, text).commit();
    }

    /** Waits for the SDK's requests, then delivers the broadcasts that they sent. */
    public static void drain() throws Exception {
        // get blocks until the empty task has run, and the main looper is idled only afterwards,
        // so broadcasts posted by requests that ran ahead of that task are delivered within this
        // call.
        PropellerSDK.sExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK activity that the host's last launch started. */
    public static PropellerSDKActivity openSdk(Activity host) {
        // peek leaves the started intent queued, so backToHost can take it later; setup runs the
        // activity through create, start and resume.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PropellerSDKActivity.class, intent).setup().get();
    }

    public static WebView webView(PropellerSDKActivity sdk) {
        // Expects the WebView to be the first child of the content view; any other view there
        // fails the cast.
        return (WebView) ((ViewGroup) sdk.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page sends a command, such as "exit", to the SDK activity. */
    public static void page(PropellerSDKActivity sdk, String command) {
        WebView webView = webView(sdk);
        // Calls the WebView client directly with the scheme followed by the command, as a page
        // navigation would; its return value is ignored.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                PropellerSDKConstant.WELNOFEN_URL_SCHEME + command);
    }

    /** Hands the finished SDK activity's result to the host, as Android does. */
    public static void backToHost(Activity host, PropellerSDKActivity sdk) {
        // Consumes the intent that openSdk peeked; receiveResult reaches the host's
        // onActivityResult, which forwards it to sGame. Call it once the SDK activity has set its
        // result.
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }

    /**
     * calls keeps every call in order, while lastMap holds only the latest call's map and becomes
     * null after a call that has none.
     */
    public final List<String> calls = new ArrayList<String>();
    public HashMap<String, Object> lastMap;
    /** What the native side answers to a social request. */
    public boolean takesSocial = true;

    private boolean record(String call, HashMap<String, Object> map) {
        System.out.println("native: " + call + (map == null ? "" : " " + map));
        calls.add(call);
        lastMap = map;
        // Every call returns takesSocial, but only the three social bridges pass it back to the
        // SDK.
        return takesSocial;
    }

    @Override
    public void sdkCompletedWithExitBridge() {
        record("sdkCompletedWithExitBridge()", null);
    }

    @Override
    public void sdkCompletedWithMatchBridge(HashMap<String, Object> data) {
        record("sdkCompletedWithMatchBridge", data);
    }

    @Override
    public void sdkFailedBridge(HashMap<String, Object> data) {
        record("sdkFailedBridge", data);
    }

    @Override
    public boolean sdkSocialLoginBridge(boolean allowCache) {
        return record("sdkSocialLoginBridge(" + allowCache + ")", null);
    }

    @Override
    public boolean sdkSocialInviteBridge(HashMap<String, Object> content) {
        return record("sdkSocialInviteBridge", content);
    }

    @Override
    public boolean sdkSocialShareBridge(HashMap<String, Object> content) {
        return record("sdkSocialShareBridge", content);
    }

    @Override
    public void sdkUpdatedChallengeCount(int count) {
        record("sdkUpdatedChallengeCount(" + count + ")", null);
    }

    @Override
    public void sdkUpdatedTournamentInfo(String tournamentName, String campaignName, String sponsorName,
            long startDate, long endDate, String logo) {
        record("sdkUpdatedTournamentInfo(" + tournamentName + ", " + campaignName + ", " + sponsorName + ", "
                + startDate + ", " + endDate + ", " + logo + ")", null);
    }

    @Override
    public void sdkUpdatedUpdatedVirtualGoods(String transactionID, List<Object> virtualGoods) {
        // The list prints through its toString, so goods gold and gem appear as [gold, gem].
        record("sdkUpdatedUpdatedVirtualGoods(" + transactionID + ", " + virtualGoods + ")", null);
    }

    @Override
    public void sdkRollbackVirtualGoods(String transactionID) {
        record("sdkRollbackVirtualGoods(" + transactionID + ")", null);
    }
}
