/*
 * Robolectric tests of PropellerSDKDynamicData.value. The URL defaults follow the environment. A
 * stored JSON entry of the right type replaces the default, while malformed text, a non-integer
 * under integer, or an unknown type name falls back to it.
 */
package org.welnofen.lib.propeller;

import static org.junit.Assert.assertEquals;
import static org.welnofen.lib.propeller.PropellerSDKDynamicData.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DynamicDataTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Writes the entry as JSON text with type and value fields, the value always quoted as a
     * string.
     */
    private void store(PropellerSDKDynamicData data, String type, String value) {
        NativeGame.storeDynamicData(mContext, data.key(), "{\"type\":\"" + type + "\",\"value\":\"" + value + "\"}");
    }

    @Test
    public void sandboxMovesTheUrlDefaults() {
        // sEnvironment is static, so it is reset first to keep an earlier test's sandbox from
        // carrying over.
        PropellerSDK.sEnvironment = PropellerSDKEnvironment.PRODUCTION;
        assertEquals("https://challenge.vendor.example/v1", CHALLENGE_API_URL.value(mContext));
        // After useSandbox through NativeGame, every URL default reads its sandbox value.
        new NativeGame().useSandbox();
        assertEquals(PropellerSDKEnvironment.SANDBOX, PropellerSDK.getEnvironment());
        assertEquals("http://challenge-sandbox.vendor.example/v1", CHALLENGE_API_URL.value(mContext));
        assertEquals("https://sandbox.vendor.example/sdk", ONLINE_SDK_URL.value(mContext));

        PropellerSDK.sEnvironment = PropellerSDKEnvironment.PRODUCTION;
        // The fifth argument, useStaging, selects the sandbox again after the reset.
        new NativeGame().initialize("game", "secret", true, false, true);
        assertEquals("https://transaction-sandbox.vendor.example/api", TRANSACTION_API_URL.value(mContext));
    }

    @Test
    public void validStoredValuesReplaceTheDefault() {
        store(COLOR_LOADING_SCREEN, "string", "#000000");
        store(TIMEOUT_LOADING_SCREEN, "integer", "30");
        store(ANALYTICS_SAMPLING_FACTOR, "decimal", "2.5");
        // The text "TRUE" is read as true. Integer values come back as Long and decimals as
        // Double.
        store(PORTRAIT_LOADING_SCREEN, "boolean", "TRUE");
        assertEquals("#000000", COLOR_LOADING_SCREEN.value(mContext));
        assertEquals(30L, TIMEOUT_LOADING_SCREEN.value(mContext));
        assertEquals(2.5, ANALYTICS_SAMPLING_FACTOR.value(mContext));
        assertEquals(true, PORTRAIT_LOADING_SCREEN.value(mContext));
    }

    @Test
    public void invalidStoredValuesGiveTheDefault() {
        // Cut-off JSON fails to parse and must not replace the default.
        NativeGame.storeDynamicData(mContext, COLOR_LOADING_SCREEN.key(), "{\"type\":\"string\",");
        // "12.5" under integer is rejected rather than truncated, so the default of 180 stays.
        store(TIMEOUT_LOADING_SCREEN, "integer", "12.5");
        // An unknown type name gives the default, here 1L, a Long even for a decimal field.
        store(ANALYTICS_SAMPLING_FACTOR, "colour", "2");
        assertEquals("#307962", COLOR_LOADING_SCREEN.value(mContext));
        assertEquals(180L, TIMEOUT_LOADING_SCREEN.value(mContext));
        assertEquals(1L, ANALYTICS_SAMPLING_FACTOR.value(mContext));
    }
}
