/*
 * Connects the Propeller SDK to native code through JNI-style native methods. Host calls such as
 * initialize, launch and the sync and acknowledge methods are forwarded to PropellerSDK. Launch
 * passes this object as the listener, so the SDK's completion, failure and social callbacks land
 * in the overrides here and go on to native methods. SDK events that arrive as local broadcasts
 * are handled by a receiver that reads typed values out of each event's data map. The receiver is
 * registered in onResume and unregistered in onPause, using a filter that onCreate builds, so
 * onCreate must run before the first onResume.
 */
package org.welnofen.lib.propeller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropellerSDKBridge extends PropellerSDKListener {

    public void useSandbox() {
        System.out.println(">>>>>>>>>> JPDEBUG: useSandbox(V)V");
        PropellerSDK.useSandbox();
    }

    public void initialize(String gameId, String gameSecret) {
        System.out.println(">>>>>>>>>> JPDEBUG: initialize(Ljava/lang/String;Ljava/lang/String;)V");
        PropellerSDK.initialize(gameId, gameSecret);
    }

    /**
     * Passes the three flags through unchanged; the two-argument overload leaves them to
     * PropellerSDK.
     */
    public void initialize(String gameId, String gameSecret, boolean publicMode, boolean testMode, boolean useStaging) {
        System.out.println(">>>>>>>>>> JPDEBUG: initialize(Ljava/lang/String;Ljava/lang/String;ZZZ)V");
        PropellerSDK.initialize(gameId, gameSecret, publicMode, testMode, useStaging);
    }

    public void setOrientation(String orientation) {
        System.out.println(">>>>>>>>>> JPDEBUG: setOrientation(Ljava/lang/String;)");
        PropellerSDK.instance().setOrientation(orientation);
    }

    public void setNotificationToken(String token) {
        System.out.println(">>>>>>>>>> JPDEBUG: setNotificationToken(Ljava/lang/String;)");
        PropellerSDK.setNotificationToken(token);
    }

    public boolean launch() {
        System.out.println(">>>>>>>>>> JPDEBUG: launch(V)Z");
        // Passes this bridge as the listener, so the outcome of the launched session comes back
        // through the sdkCompletedWith and sdkFailed overrides below and from there to the native
        // side.
        return PropellerSDK.instance().launch(this);
    }

    public boolean launchWithMatchResult(HashMap<String, Object> result) {
        System.out.println(">>>>>>>>>> JPDEBUG: launchWithMatchResult(Ljava/util/Map;)Z");
        // Uses the same listener wiring as launch, with the host's match result map handed to the
        // SDK as well.
        return PropellerSDK.instance().launchWithMatchResult(result, this);
    }

    public void syncChallengeCounts() {
        System.out.println(">>>>>>>>>> JPDEBUG: syncChallengeCounts(V)V");
        PropellerSDK.instance().syncChallengeCounts();
    }

    public void syncTournamentInfo() {
        System.out.println(">>>>>>>>>> JPDEBUG: syncTournamentInfo(V)V");
        PropellerSDK.instance().syncTournamentInfo();
    }
    
    public boolean syncVirtualGoods() {
        System.out.println(">>>>>>>>>> JPDEBUG: syncVirtualGoods(V)V");
        return PropellerSDK.instance().syncVirtualGoods();
    }

    public boolean acknowledgeVirtualGoods(String transactionId, boolean success) {
        System.out.println(">>>>>>>>>> JPDEBUG: acknowledgeVirtualGoods(Ljava/lang/String;Z)Z");
        return PropellerSDK.instance().acknowledgeVirtualGoods(transactionId, success);
    }

    public boolean sdkSocialLoginCompleted(HashMap<String, Object> data) {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkSocialLoginCompleted(Ljava/util/Map)Z");
        return PropellerSDK.instance().sdkSocialLoginCompleted(data);
    }

    public boolean sdkSocialInviteCompleted() {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkSocialInviteCompleted(V)Z");
        return PropellerSDK.instance().sdkSocialInviteCompleted();
    }

    public boolean sdkSocialShareCompleted() {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkSocialShareCompleted(V)Z");
        return PropellerSDK.instance().sdkSocialShareCompleted();
    }

    //// life-cycle and bridge...
    public void onCreate(Activity activity) {
        System.out.println(">>>>>>>>>> JPDEBUG: onCreate(Landroid/app/Activity;)V");
        PropellerSDK.onCreate(activity);
        // The four actions listed here are the ones onReceive branches on. An action added here
        // without a matching branch in onReceive is received and then silently ignored.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("PropellerSDKChallengeCountChanged");
        mIntentFilter.addAction("PropellerSDKTournamentInfo");
        mIntentFilter.addAction("PropellerSDKVirtualGoodList");
        mIntentFilter.addAction("PropellerSDKVirtualGoodRollback");
    }

    public void onResume(Activity activity) {
        System.out.println(">>>>>>>>>> JPDEBUG: onResume(Landroid/app/Activity;)V");
        PropellerSDK.onResume(activity);
        // Registration happens on every resume and is undone on every pause, so the native update
        // methods below are only called while the activity is between onResume and onPause. Only
        // broadcasts sent through LocalBroadcastManager in the same process reach this receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, mIntentFilter);
    }

    public void onPause(Activity activity) {
        System.out.println(">>>>>>>>>> JPDEBUG: onPause(Landroid/app/Activity;)V");
        // Unregisters the receiver that onResume registered. Broadcasts sent while the activity is
        // paused are not delivered here.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        System.out.println(">>>>>>>>>> JPDEBUG: onActivityResult(Landroid/app/Activity;IILandroid/content/Intent;)V");

        System.out.println(">>>>>>>>>> JPDEBUG  onActivityResult() requestCode: " + requestCode);
        System.out.println(">>>>>>>>>> JPDEBUG  onActivityResult() resultCode: " + resultCode);

        // The request and result codes are only logged here; the SDK receives them unchanged and
        // decides which results concern it.
        PropellerSDK.onActivityResult(activity, requestCode, resultCode, data);
    }
    
    @Override
    public void sdkCompletedWithExit() {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkCompletedWithExit(V)V");
        // Hands the exit straight to native code on whatever thread the SDK calls this listener
        // from.
        sdkCompletedWithExitBridge();
    }

    @Override
    public void sdkCompletedWithMatch(Map<String, Object> data) {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkCompletedWithMatch(Ljava/util/Map;)V");
        // The raw cast means the SDK must pass a HashMap; any other Map implementation throws
        // ClassCastException here, while a null map passes through as null.
        sdkCompletedWithMatchBridge((HashMap) data);

    }

    @Override
    public void sdkFailed(String error, Map<String, Object> data) {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkFailed(Ljava/lang/String;Ljava/util/Map;)V");
        // Only the data map reaches the native side. The same HashMap cast rule applies as in
        // sdkCompletedWithMatch.
        sdkFailedBridge((HashMap) data);
    }

    @Override
    public boolean sdkSocialLogin(Context context, boolean allowCache) {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkSocialLogin(Landroid/content/Context;Z)Z");
        // The context is dropped. The native boolean is returned to the SDK as the answer to
        // whether the host handles the login.
        return sdkSocialLoginBridge(allowCache);
    }

    @Override
    public boolean sdkSocialInvite(Context context, Map<String, Object> content) {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkSocialInvite(Landroid/content/Context;Ljava/util/Map;)Z");
        // Same pattern as the login callback: the context is dropped, and the content map must be
        // a HashMap or null for the cast to succeed.
        return sdkSocialInviteBridge((HashMap) content);
    }

    @Override
    public boolean sdkSocialShare(Context context, Map<String, Object> content) {
        System.out.println(">>>>>>>>>> JPDEBUG: sdkSocialShare(Landroid/content/Context;Ljava/util/Map;)Z");
        return sdkSocialShareBridge((HashMap) content);
    }
    
    ///// native...

    public native void sdkCompletedWithExitBridge();

    /**
     * Native methods need their implementation registered from a loaded native library; calling
     * any of them before that throws UnsatisfiedLinkError.
     */
    public native void sdkCompletedWithMatchBridge(HashMap<String, Object> data);

    public native void sdkFailedBridge(HashMap<String, Object> data);

    public native boolean sdkSocialLoginBridge(boolean allowCache);

    public native boolean sdkSocialInviteBridge(HashMap<String, Object> content);

    public native boolean sdkSocialShareBridge(HashMap<String, Object> content);

    public native void sdkUpdatedChallengeCount(int count);

    /**
     * Both dates arrive as longs, with 0 standing for a missing or non-Long value in the event
     * data (see onReceive).
     */
    public native void sdkUpdatedTournamentInfo(String tournamentName, String campaignName, String sponsorName, long startDate, long endDate, String logo);

    /**
     * The list may be null when the event carried no list under "virtualGoods".
     */
    public native void sdkUpdatedUpdatedVirtualGoods(String transactionID, List<Object> virtualGoods);
    
    public native void sdkRollbackVirtualGoods(String transactionID);

    /**
     * handle bridge callback
     */
    private BroadcastReceiver mMessageReceiver = new PropellerSDKBroadcastReceiver() {
        // Turns each broadcast into one native call. Every missing or wrongly typed field is
        // replaced by a fixed default instead of aborting the update.
        @Override
        public void onReceive(Context context, String action, Map<String, Object> data) {
            System.out.println(">>>>>>>>>> JPDEBUG: BroadcastReceiver: onReceive");

            // The action strings compared here must match those added to mIntentFilter in onCreate
            // exactly.
            if (action.equals("PropellerSDKChallengeCountChanged")) {

                Object objChallengeCount = data.get("count");

                // Only a boxed Integer is accepted. For example, a "count" stored as Long 5 fails
                // the instanceof test and is reported as 0.
                final int challengeCount = (objChallengeCount != null && objChallengeCount instanceof Integer)
                        ? (Integer) objChallengeCount : 0;

                sdkUpdatedChallengeCount(challengeCount);
            } else if (action.equals("PropellerSDKTournamentInfo")) {

                Object objTournamentName = data.get("name");
                // A missing name or a non-String value becomes "", and the same holds for
                // campaignName, sponsorName and logo below.
                final String tournamentName = (objTournamentName != null && objTournamentName instanceof String)
                        ? (String) objTournamentName : "";

                Object objCampaignName = data.get("campaignName");
                final String campaignName = (objCampaignName != null && objCampaignName instanceof String)
                        ? (String) objCampaignName : "";

                Object objSponsorName = data.get("sponsorName");
                final String sponsorName = (objSponsorName != null && objSponsorName instanceof String)
                        ? (String) objSponsorName : "";

                Object objStartDate = data.get("startDate");
                // Only a boxed Long is accepted. An Integer 5 under "startDate" or "endDate" is
                // reported as 0.
                final long startDate = (objStartDate != null && objStartDate instanceof Long)
                        ? ((Long) objStartDate).longValue() : 0;

                Object objEndDate = data.get("endDate");
                final long endDate = (objEndDate != null && objEndDate instanceof Long)
                        ? ((Long) objEndDate).longValue() : 0;

                Object objLogo = data.get("logo");
                final String logo = (objLogo != null && objLogo instanceof String)
                        ? (String) objLogo : "";

                sdkUpdatedTournamentInfo(tournamentName, campaignName, sponsorName, startDate, endDate, logo);
            } else if (action.equals("PropellerSDKVirtualGoodList")) {
                
                Object objTransactionID = data.get("transactionID");

                final String transactionID = (objTransactionID != null && objTransactionID instanceof String)
                        ? (String) objTransactionID : "";

                Object objVirtualGoods = data.get("virtualGoods");

                // The cast to List<Object> is unchecked, so the element types are not verified
                // here. A missing or non-List value gives null rather than an empty list.
                final List<Object> virtualGoods = (objVirtualGoods != null && objVirtualGoods instanceof List)
                        ? (List<Object>) objVirtualGoods : null;

                sdkUpdatedUpdatedVirtualGoods(transactionID, virtualGoods);
            } else if (action.equals("PropellerSDKVirtualGoodRollback")) {
                
                Object objTransactionID = data.get("transactionID");

                final String transactionID = (objTransactionID != null && objTransactionID instanceof String)
                        ? (String) objTransactionID : "";

                // A missing transaction id is sent to native code as "" rather than null.
                sdkRollbackVirtualGoods(transactionID);
            }
        }
    };
    
    /**
     * This field stays null until onCreate assigns it, so onResume must not run first.
     */
    private IntentFilter mIntentFilter;
}
