/*
 * Robolectric tests of the launch path through NativeGame. They cover the launch intent and URL,
 * how each page command or the back key ends at the native listener, match results in the URL, and
 * social requests with their page callbacks. They also check that the SDK activity's lifecycle is
 * forwarded, and that calls return false before initialize, without a host, or with no waiting
 * request. setUp builds a fresh SDK instance and a resumed host for each test. mHooks records the
 * lifecycle hooks, and mGame.calls records the native calls.
 */
package org.welnofen.lib.propeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final List<String> mHooks = new ArrayList<String>();
    /**
     * Each lifecycle hook is overridden to record its name, so the order in which
     * PropellerSDKActivity forwards them can be checked.
     */
    private final NativeGame mGame = new NativeGame() {
        @Override public void sdkOnCreate(Context context, Bundle savedInstanceState) { mHooks.add("create"); }
        @Override public void sdkOnRestart(Context context) { mHooks.add("restart"); }
        @Override public void sdkOnStart(Context context) { mHooks.add("start"); }
        @Override public void sdkOnRestoreInstanceState(Context context, Bundle state) { mHooks.add("restore"); }
        @Override public void sdkOnActivityResult(Context context, int request, int result, Intent data) { mHooks.add("result"); }
        @Override public void sdkOnResume(Context context) { mHooks.add("resume"); }
        @Override public void sdkOnPause(Context context) { mHooks.add("pause"); }
        @Override public void sdkOnSaveInstanceState(Context context, Bundle outState) { mHooks.add("save"); }
        @Override public void sdkOnStop(Context context) { mHooks.add("stop"); }
        @Override public void sdkOnDestroy(Context context) { mHooks.add("destroy"); }
    };
    private Activity mHost;

    @Before
    public void setUp() {
        // The instance is static, so clearing it keeps one test's credentials and listener out of
        // the next.
        PropellerSDK.sInstance = null;
        // Set before the host activity is built.
        NativeGame.HostActivity.sGame = mGame;
        ActivityController<NativeGame.HostActivity> host = Robolectric.buildActivity(NativeGame.HostActivity.class).create();
        mGame.initialize("game", "secret");
        mGame.setOrientation("landscape");
        mGame.setNotificationToken("token");
        mHost = host.start().resume().get();
    }

    /** Launches, lets the page send the command, or the back key when null, and gives the last native call. */
    private String play(String command) {
        // Each play starts its own launch, so the listener is set again every time.
        assertTrue(mGame.launch());
        PropellerSDKActivity sdk = NativeGame.openSdk(mHost);
        if (command == null) {
            // The back key finishes with no result data, which PropellerSDK reads as an exit.
            sdk.onBackPressed();
        } else {
            NativeGame.page(sdk, command);
        }
        NativeGame.backToHost(mHost, sdk);
        // Only the last native call is returned; earlier calls stay in mGame.calls.
        return mGame.calls.get(mGame.calls.size() - 1);
    }

    @Test
    public void launchEndsAsThePageSays() {
        assertTrue(mGame.launch());
        // launch puts landscape in the URL, and the SDK activity's onCreate reads it back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, NativeGame.openSdk(mHost).getRequestedOrientation());
        IntentForResult started = shadowOf(mHost).getNextStartedActivityForResult();
        assertEquals(PropellerSDKConstant.REQUEST_CODE, started.requestCode);
        // The intent carries the full launch URL in its extra.
        Uri url = Uri.parse(started.intent.getStringExtra("url"));
        assertEquals("game", url.getQueryParameter("gameID"));
        assertEquals("landscape", url.getQueryParameter("gameOrientation"));
        assertEquals("token", url.getQueryParameter("notificationToken"));

        assertEquals("sdkCompletedWithExitBridge()", play("exit"));
        // With sdkAction removed, the map holds exactly the page's query parameters, and params
        // stays as text.
        assertEquals("sdkCompletedWithMatchBridge", play("match?tournamentID=t1&matchID=m1&params=%7B%7D"));
        assertEquals(Map.of("tournamentID", "t1", "matchID", "m1", "params", "{}"), mGame.lastMap);
        // The message is passed as an argument and also stays in the map.
        assertEquals("sdkFailedBridge", play("failed?message=offline"));
        assertEquals(Map.of("message", "offline"), mGame.lastMap);
        // The back key gives the same exit as the page's exit command.
        assertEquals("sdkCompletedWithExitBridge()", play(null));
    }

    @Test
    public void matchResultEntriesAreInTheLaunchUrl() {
        // The result's entries join the base parameters in the query, and the Integer 42 appears
        // as the text "42".
        assertTrue(mGame.launchWithMatchResult(new HashMap<String, Object>(
                Map.of("tournamentID", "t1", "matchID", "m1", "score", 42))));
        Uri url = Uri.parse(shadowOf(mHost).getNextStartedActivityForResult().intent.getStringExtra("url"));
        assertEquals("matchResult", url.getQueryParameter("sdkAction"));
        assertEquals("t1", url.getQueryParameter("tournamentID"));
        assertEquals("m1", url.getQueryParameter("matchID"));
        assertEquals("42", url.getQueryParameter("score"));
    }

    @Test
    public void socialRequestsRunThePageCallback() {
        assertTrue(mGame.launch());
        PropellerSDKActivity sdk = NativeGame.openSdk(mHost);
        // allowCache arrives parsed as true, and the login now waits for completion.
        NativeGame.page(sdk, "socialLogin?allowCache=true&callback=onLogin");
        assertEquals("sdkSocialLoginBridge(true)", mGame.calls.get(0));
        // Completes the login; the map is serialized into the callback's argument.
        assertTrue(mGame.sdkSocialLoginCompleted(new HashMap<String, Object>(Map.of("name", "ann"))));
        assertEquals("onLogin({\"name\":\"ann\"})", shadowOf(NativeGame.webView(sdk)).getLastEvaluatedJavascript());

        // callback is removed from the map the listener gets, which leaves only message.
        NativeGame.page(sdk, "socialInvite?message=hi&callback=onInvite");
        assertEquals(Map.of("message", "hi"), mGame.lastMap);
        // The waiting request is an invite, so a share completion is refused and the invite stays
        // pending.
        assertFalse(mGame.sdkSocialShareCompleted());
        // Empty arguments run the callback with no value.
        assertTrue(mGame.sdkSocialInviteCompleted());
        assertEquals("onInvite()", shadowOf(NativeGame.webView(sdk)).getLastEvaluatedJavascript());

        // The listener now declines, so the callback runs at once and nothing waits.
        mGame.takesSocial = false;
        NativeGame.page(sdk, "socialShare?link=l&callback=onShare");
        assertEquals("onShare()", shadowOf(NativeGame.webView(sdk)).getLastEvaluatedJavascript());
        // false, because a declined request leaves nothing waiting.
        assertFalse(mGame.sdkSocialShareCompleted());
    }

    @Test
    public void sdkLifecycleReachesTheListener() {
        assertTrue(mGame.launch());
        Intent intent = shadowOf(mHost).getNextStartedActivityForResult().intent;
        ActivityController<PropellerSDKActivity> sdk = Robolectric.buildActivity(PropellerSDKActivity.class, intent)
                .create().start().restoreInstanceState(new Bundle()).resume();
        sdk.get().onActivityResult(1, Activity.RESULT_OK, null);
        // restart runs onRestart and then onStart, so start is recorded twice.
        sdk.pause().saveInstanceState(new Bundle()).stop().restart().destroy();
        assertEquals(List.of("create", "start", "restore", "resume", "result", "pause", "save", "stop",
                "restart", "start", "destroy"), mHooks);
    }

    @Test
    public void nothingHappensWithoutInitializeHostOrWaitingRequest() {
        // No SDK activity is waiting, so both completions return false.
        assertFalse(mGame.sdkSocialLoginCompleted(new HashMap<String, Object>()));
        assertFalse(mGame.sdkSocialInviteCompleted());
        // Request code 1 is not the SDK's, so onActivityResult returns before reaching the
        // listener.
        mGame.onActivityResult(mHost, 1, Activity.RESULT_OK, null);
        assertEquals(List.of(), mGame.calls);

        // Without a host activity, launch refuses.
        PropellerSDK.sActivity = null;
        assertFalse(mGame.launch());
        // The new instance is not initialized, so launch refuses even though onResume recorded a
        // host.
        PropellerSDK.sInstance = null;
        mGame.onResume(mHost);
        assertFalse(mGame.launch());
        // Neither refused launch started an activity.
        assertEquals(null, shadowOf(mHost).getNextStartedActivityForResult());
    }
}
