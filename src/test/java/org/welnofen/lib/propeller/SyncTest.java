/*
 * Runs the SDK's sync calls against a local BackendStub, with NativeGame recording what reaches
 * the native side. Each test sets backend state, starts the host through host(), triggers a sync
 * and calls drain so requests and broadcasts finish. It then compares the recorded calls in order.
 */
package org.welnofen.lib.propeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.welnofen.stub.BackendStub;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * JUnit builds a new instance for each test, so calls starts empty every time.
     */
    private final NativeGame mGame = new NativeGame();
    private BackendStub mBackend;
    private ActivityController<NativeGame.HostActivity> mHost;

    @Before
    public void setUp() throws Exception {
        mBackend = new BackendStub("game", "secret");
        NativeGame.pointAt(RuntimeEnvironment.getApplication(), mBackend.url());
        // Static fields can outlive a test in the same JVM, so sInstance is cleared before each
        // one.
        PropellerSDK.sInstance = null;
        // Set before any host activity is built, since its onCreate calls sGame.
        NativeGame.HostActivity.sGame = mGame;
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    /** The host creates its activity, initializes the SDK with the given secret, if any, and resumes. */
    private void host(String gameSecret) {
        mHost = Robolectric.buildActivity(NativeGame.HostActivity.class).create();
        if (gameSecret != null) {
            // The SDK is initialized after the host's onCreate has reached the bridge and before
            // its onResume does.
            mGame.initialize("game", gameSecret);
        }
        mHost.start().resume();
    }

    @Test
    public void challengeCountReachesNative() throws Exception {
        mBackend.setChallengeCount(3);
        host("secret");
        mGame.syncChallengeCounts();
        NativeGame.drain();
        assertEquals(List.of("sdkUpdatedChallengeCount(3)"), mGame.calls);
    }

    @Test
    public void tournamentInfoReachesNative() throws Exception {
        mBackend.setTournament("Spring Cup", "Spring", "Acme", 1000L, 2000L, "logo.png");
        host("secret");
        mGame.syncTournamentInfo();
        NativeGame.drain();
        assertEquals(List.of("sdkUpdatedTournamentInfo(Spring Cup, Spring, Acme, 1000, 2000, logo.png)"), mGame.calls);
    }

    @Test
    public void oldestPendingVirtualGoodsReachNative() throws Exception {
        mBackend.addTransaction("t1", "gold", "gem");
        mBackend.addTransaction("t2", "sword");
        host("secret");
        assertTrue(mGame.syncVirtualGoods());
        NativeGame.drain();
        // t1 was queued first, so it is the one served; t2 stays pending.
        assertEquals(List.of("sdkUpdatedUpdatedVirtualGoods(t1, [gold, gem])"), mGame.calls);
    }

    @Test
    public void refusedSuccessfulAcknowledgementRollsBack() throws Exception {
        mBackend.addTransaction("t1", "gold");
        host("secret");
        assertTrue(mGame.acknowledgeVirtualGoods("t1", true));
        // t1's acknowledgement removes it. t9 is unknown, so the backend answers 404, and only
        // that refused successful acknowledgement reaches native as a rollback. t8's failed
        // acknowledgement makes no call.
        assertTrue(mGame.acknowledgeVirtualGoods("t9", true));
        assertTrue(mGame.acknowledgeVirtualGoods("t8", false));
        NativeGame.drain();
        assertEquals(List.of(), mBackend.pendingTransactions());
        assertEquals(List.of("sdkRollbackVirtualGoods(t9)"), mGame.calls);
    }

    @Test
    public void nothingReachesNativeUninitializedRefusedOrPaused() throws Exception {
        mBackend.setChallengeCount(3);
        mBackend.addTransaction("t1", "gold");
        host(null);
        // Uninitialized, the calls that return a result give false.
        assertFalse(mGame.syncVirtualGoods());
        assertFalse(mGame.acknowledgeVirtualGoods("t1", true));
        mGame.syncChallengeCounts();
        NativeGame.drain();

        // A wrong secret makes the backend answer 403 to every request.
        mGame.initialize("game", "wrong");
        mGame.syncChallengeCounts();
        mGame.syncVirtualGoods();
        NativeGame.drain();

        mGame.initialize("game", "secret");
        // With the right secret but paused, a sync still reaches nothing.
        mHost.pause();
        mGame.syncChallengeCounts();
        NativeGame.drain();
        assertEquals(List.of(), mGame.calls);
    }
}
