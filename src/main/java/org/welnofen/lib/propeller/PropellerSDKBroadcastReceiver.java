/*
 * Base receiver for the SDK's local broadcasts. It turns each intent into its action and a map of
 * its extras, then hands both to the subclass's onReceive. PropellerSDK.onActivityResult uses the
 * same toMap for the SDK activity's result.
 */
package org.welnofen.lib.propeller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the SDK's local broadcasts with their extras as a map
 * 
 */
public abstract class PropellerSDKBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras arrives as an empty map, never as null.
        onReceive(context, intent.getAction(), toMap(intent.getExtras()));
    }

    public abstract void onReceive(Context context, String action, Map<String, Object> data);

    /**
     * Each key of the extras to its value as stored. No extras give an empty map.
     */
    static HashMap<String, Object> toMap(Bundle extras) {
        // Values keep their stored types, so a long startDate stays a Long.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, extras.get(key));
            }
        }
        return map;
    }
}
