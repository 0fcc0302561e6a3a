/*
 * Turns JSON text into a JSONObject for the SDK, giving null instead of throwing, so callers need
 * only one null check for empty and malformed input.
 */
package org.welnofen.lib.propeller;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers
 * 
 */
final class JSONHelper {

    /**
     * Null or empty text gives null without logging. Malformed JSON is logged and also gives null.
     */
    public static JSONObject parseJSONObject(String jsonString) {
        // TextUtils.isEmpty is true for null and for zero-length text, so neither reaches the
        // parser or the log.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            // The exception is logged with its stack trace through PropellerSDKUtil.
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing JSON object");
            return null;
        }
    }

    // Prevents instantiation
    private JSONHelper() {
    }
}
