/*
 * Runs one scripted session of NativeGame against BackendStub and prints each step. It creates and
 * resumes the host, initializes, runs the three syncs and two acknowledgements, then launches
 * twice. The first launch ends in a match; the second carries a match result and a social login
 * and ends with an exit. It asserts nothing: its output shows the native calls in order. Each
 * batch of requests is followed by NativeGame.drain before the next step.
 */
package org.welnofen.lib.propeller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welnofen.stub.BackendStub;

import java.util.HashMap;
import java.util.Map;

/**
 * EXAMPLE: plays the native game, which cannot run here, against the backend's stand-in. Its host
 * activity forwards its lifecycle to the bridge, and NativeGame prints each native call.
 * Start it with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static void step(String text) {
        System.out.println("\n== " + text);
    }

    @Test
    public void play() throws Exception {
        // Created with the same id and secret that the game initializes with.
        BackendStub backend = new BackendStub("game-1", "secret-1");
        backend.setChallengeCount(3);
        backend.setTournament("Spring Cup", "Spring", "Acme", 1767225600000L, 1767830400000L, "cup.png");
        backend.addTransaction("t1", "gold", "gem");
        backend.addTransaction("t2", "sword");
        NativeGame game = new NativeGame();
        // Set before the host activity is built.
        NativeGame.HostActivity.sGame = game;

        step("onCreate, initialize, setOrientation, setNotificationToken, onResume");
        ActivityController<NativeGame.HostActivity> controller = Robolectric.buildActivity(NativeGame.HostActivity.class).create();
        Activity host = controller.get();
        // Called with the backend's URL before initialize and before any request.
        NativeGame.pointAt(host, backend.url());
        game.initialize("game-1", "secret-1");
        game.setOrientation("landscape");
        game.setNotificationToken("token-1");
        // Runs after initialize, so the syncs and launches below find both an initialized SDK and
        // a host activity.
        controller.start().resume();

        step("syncChallengeCounts, syncTournamentInfo, syncVirtualGoods");
        // Each call queues on the single executor thread, so the requests reach the backend in
        // this order.
        game.syncChallengeCounts();
        game.syncTournamentInfo();
        game.syncVirtualGoods();
        NativeGame.drain();

        step("acknowledgeVirtualGoods: t1 accepted, t9 refused");
        game.acknowledgeVirtualGoods("t1", true);
        // The step's title says t9 is refused. With success true, that failure broadcasts
        // PropellerSDKVirtualGoodRollback for t9.
        game.acknowledgeVirtualGoods("t9", true);
        NativeGame.drain();
        System.out.println("pending at the backend: " + backend.pendingTransactions());

        step("launch; the page sends a match");
        game.launch();
        PropellerSDKActivity sdk = NativeGame.openSdk(host);
        // params carries percent-encoded JSON, which reaches the match map decoded.
        NativeGame.page(sdk, "match?tournamentID=tour-1&matchID=match-7&params=%7B%22level%22%3A2%7D");
        NativeGame.backToHost(host, sdk);

        step("launchWithMatchResult with a score; a social login that the game takes and completes; exit");
        // score is an Integer and is written into the launch URL as "1250".
        Map<String, Object> result = Map.of("tournamentID", "tour-1", "matchID", "match-7", "score", 1250);
        game.launchWithMatchResult(new HashMap<String, Object>(result));
        sdk = NativeGame.openSdk(host);
        // Shows the result's entries after the base parameters in the query.
        System.out.println("launch URL: " + sdk.getIntent().getStringExtra("url"));
        NativeGame.page(sdk, "socialLogin?allowCache=true&callback=onLogin");
        HashMap<String, Object> login = new HashMap<String, Object>(Map.of("name", "Ann", "token", "abc"));
        // The login is still waiting here, so this prints true, and onLogin then receives the map
        // as JSON.
        System.out.println("sdkSocialLoginCompleted: " + game.sdkSocialLoginCompleted(login));
        System.out.println("page runs: " + shadowOf(NativeGame.webView(sdk)).getLastEvaluatedJavascript());
        // exit finishes the SDK activity, and the host reports it as an exit.
        NativeGame.page(sdk, "exit");
        NativeGame.backToHost(host, sdk);

        controller.pause();
        backend.stop();
    }
}
