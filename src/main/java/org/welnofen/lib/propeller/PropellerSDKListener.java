package org.welnofen.lib.propeller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * Listener class for the Propeller SDK
 *
 */
public abstract class PropellerSDKListener {

    /**
     * The Propeller SDK has completed its operations and the host should handle an exit
     * 
     */
    public abstract void sdkCompletedWithExit();

    /**
     * The Propeller SDK has completed its operations with a specific match result
     * 
     * @param data
     *            A map containing the details of the match result.
     */
    public abstract void sdkCompletedWithMatch(Map<String, Object> data);

    /**
     * The Propeller SDK has failed for a specific reason
     * 
     * @param reason
     *            A string indicating the reason for the SDK failure.
     * @param data
     *            A map containing any additional details associated with the failure.
     */
    public abstract void sdkFailed(String reason, Map<String, Object> data);

    /**
     * Social login requested
     * 
     * @param context
     *            The context from which this method was called.
     * @param allowCache
     *            Whether a cached login may be used.
     *            
     * @return true if handling the login request
     */
    public boolean sdkSocialLogin(Context context, boolean allowCache) {
        // Returning false tells the SDK the host is not handling the login. Override and return
        // true to take it over.
        return false;
    }

    /**
     * Social invite requested
     * 
     * @param context
     *            The context from which this method was called.
     * @param inviteDetail
     *            A map containing the details of the invite content.
     *            
     * @return true if handling the invite request
     */
    public boolean sdkSocialInvite(Context context, Map<String, Object> inviteDetail) {
        // Same convention as sdkSocialLogin: false means the invite is not handled by the host.
        return false;
    }

    /**
     * Social share requested
     * 
     * @param context
     *            The context from which this method was called.
     * @param shareDetail
     *            A map containing the details of the share content.
     *            
     * @return true if handling the share request
     */
    public boolean sdkSocialShare(Context context, Map<String, Object> shareDetail) {
        // Same convention as sdkSocialLogin: false means the share is not handled by the host.
        return false;
    }

    /**
     * Activity lifecycle events dispatched to the host application from the SDK.
     * 
     * @param context
     *            The context associated with the lifecycle event.
     * @param savedInstanceState
     *            Optional Bundle associated with the lifecycle event. May be null.
     */
    public void sdkOnCreate(Context context, Bundle savedInstanceState) {
    }

    /**
     * Like sdkOnCreate, this and the hooks below do nothing by default. Override only the ones the
     * host needs.
     */
    public void sdkOnRestart(Context context) {
    }

    public void sdkOnStart(Context context) {
    }

    public void sdkOnRestoreInstanceState(Context context, Bundle savedInstanceState) {
    }

    /**
     * Receives the same request and result codes the SDK sees. The data Intent may be absent when
     * an activity returns no result.
     */
    public void sdkOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnResume(Context context) {
    }

    public void sdkOnPause(Context context) {
    }

    public void sdkOnSaveInstanceState(Context context, Bundle outState) {
    }

    public void sdkOnStop(Context context) {
    }

    public void sdkOnDestroy(Context context) {
    }
}
