/*
 * Maps each tunable setting to the key it is stored under and a fallback value. value() loads the
 * stored dynamic-data bundle and reads the JSON string under the key. It then converts that JSON
 * into a typed object from the embedded type name and returns the fallback whenever any step
 * yields null. The static parseValue and parseDataType overloads do that conversion; they log and
 * return null on bad input instead of throwing. Some fallbacks are computed on each call from
 * PropellerSDK.getEnvironment(), so URL defaults follow the environment in effect when they are
 * read.
 */
package org.welnofen.lib.propeller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dynamic data values, read from the stored dynamic data and falling back to a default value when no valid stored
 * value exists.
 */
enum PropellerSDKDynamicData {

    /**
     * Numeric defaults are boxed as Long, the same type parseValue produces for INTEGER data, so
     * callers see one type whether the value is stored or defaulted.
     */
    ANALYTICS_SAMPLING_FACTOR("AnalyticsDivisor", Long.valueOf(1)),
    TIMEOUT_LOADING_SCREEN("LoadingScreenTimeout", Long.valueOf(180)),
    COLOR_LOADING_SCREEN("LoadingScreenColor", "#307962"),
    PORTRAIT_LOADING_SCREEN("LoadingScreenPortrait", ""),
    LANDSCAPE_LOADING_SCREEN("LoadingScreenLandscape", ""),
    /**
     * The three cooldown defaults work out to 60 * 3 = 180, 60 * 15 = 900 and 60 * 60 * 24 =
     * 86400.
     */
    COOLDOWN_SYNC_CHALLENGE_COUNTS("SyncChallengeCountsCooldown", Long.valueOf(60 * 3)),
    COOLDOWN_SYNC_TOURNAMENT_INFO("SyncTournamentInfoCooldown", Long.valueOf(60 * 15)),
    COOLDOWN_REQUEST_DYNAMIC_DATA("MaxCacheAge", Long.valueOf(60 * 60 * 24)),
    /**
     * The anonymous RuntimeDefaultValue is evaluated on every defaultValue() call, not when the
     * enum is initialized, so the URL reflects the environment at the time of the call.
     */
    ONLINE_SDK_URL("OnlineSdkUrl", new RuntimeDefaultValue() {
        @Override
        public Object get() {
            return PropellerSDK.getEnvironment().onlineSdkUrl();
        }
    }),

    WELNOFEN_API_URL("WelnofenApiUrl", new RuntimeDefaultValue() {
        @Override
        public Object get() {
            return PropellerSDK.getEnvironment().welnofenApiUrl();
        }
    }),

    TOURNAMENT_API_URL("TournamentApiUrl", new RuntimeDefaultValue() {
        @Override
        public Object get() {
            return PropellerSDK.getEnvironment().tournamentApiUrl();
        }
    }),

    CHALLENGE_API_URL("ChallengeApiUrl", new RuntimeDefaultValue() {
        @Override
        public Object get() {
            return PropellerSDK.getEnvironment().challengeApiUrl();
        }
    }),

    CDN_API_URL("CdnApiUrl", new RuntimeDefaultValue() {
        @Override
        public Object get() {
            return PropellerSDK.getEnvironment().cdnApiUrl();
        }
    }),

    TRANSACTION_API_URL("TransactionApiUrl", new RuntimeDefaultValue() {
        @Override
        public Object get() {
            return PropellerSDK.getEnvironment().transactionApiUrl();
        }
    }),

    ANALYTICS_API_URL("AnalyticsApiUrl", "http://analytics.vendor.example"),

    /**
     * The literal 75 autoboxes to Integer, whereas a stored INTEGER value comes back as Long, so
     * the runtime type of value() here depends on whether a stored value exists.
     */
    MAX_CACHED_ANALYTICS_EVENTS("MaxCachedAnalyticsEvents", 75),
    ;

    /**
     * Unwraps computed defaults and returns plain defaults as they are.
     */
    public Object defaultValue() {
        return (mDefaultValue instanceof RuntimeDefaultValue)
            ? ((RuntimeDefaultValue) mDefaultValue).get()
            : mDefaultValue;
    }

    /**
     * The default is computed first, even when a stored value replaces it. For example, a stored
     * object under "SyncChallengeCountsCooldown" with type INTEGER and value "300" yields Long 300
     * instead of 180. A missing bundle, a null from parseJSONObject, or a null from parseValue
     * keeps the default.
     */
    public Object value(Context context) {
        Object savedValue = defaultValue();
        Bundle bundle = PropellerSDKStorage.loadDynamicData(context);
        if (bundle != null) {
            JSONObject dataJSON = JSONHelper.parseJSONObject(bundle.getString(key()));
            if (dataJSON != null) {
                Object dataValue = parseValue(dataJSON);
                if (dataValue != null) {
                    savedValue = dataValue;
                }
            }
        }
        return savedValue;
    }

    public static WelnofenAPI.DataType parseDataType(String dataJSONString) {
        WelnofenAPI.DataType dataType = null;
        // A null or empty string returns null without logging; only malformed JSON produces a
        // warning.
        if (!TextUtils.isEmpty(dataJSONString)) {
            try {
                dataType = parseDataType(new JSONObject(dataJSONString));
            } catch (JSONException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing dynamic data type");
                return dataType;
            }
        }
        return dataType;
    }

    public static WelnofenAPI.DataType parseDataType(JSONObject dataJSON) {

        WelnofenAPI.DataType dataType = null;

        if (dataJSON != null) {
            String dataTypeString;

            try {
                // A missing type field is logged and gives null. An unrecognised type name is
                // logged below and also gives null.
                dataTypeString = dataJSON.getString(WelnofenAPI.DataField.DATA_TYPE.value());
            } catch (JSONException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing dynamic data type");
                return dataType;
            }

            dataType = WelnofenAPI.DataType.findByValue(dataTypeString);
            if (dataType == null) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Encountered unknown dynamic data type");
            }
        }
        return dataType;
    }

    public static Object parseValue(String dataJSONString) {
        Object dataValue = null;
        if (!TextUtils.isEmpty(dataJSONString)) {
            try {
                dataValue = parseValue(new JSONObject(dataJSONString));
            } catch (JSONException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing dynamic data value");
                return dataValue;
            }
        }
        return dataValue;
    }

    /**
     * Reads the type from the same object that holds the value, so an object without a valid type
     * field always yields null.
     */
    public static Object parseValue(JSONObject dataJSON) {
        return parseValue(dataJSON, parseDataType(dataJSON));
    }

    public static Object parseValue(String dataJSONString, WelnofenAPI.DataType dataType) {
        Object dataValue = null;
        if (!TextUtils.isEmpty(dataJSONString)) {
            try {
                dataValue = parseValue(new JSONObject(dataJSONString), dataType);
            } catch (JSONException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing dynamic data value");
                return dataValue;
            }
        }
        return dataValue;
    }

    public static Object parseValue(JSONObject dataJSON, WelnofenAPI.DataType dataType) {

        Object dataValue = null;

        // Both the object and the type are required; if either is null, the result is null.
        if ((dataJSON != null) && (dataType != null)) {

            String dataValueString;

            try {
                // Android's JSONObject.getString coerces non-string values, so a numeric JSON
                // value such as 300 is read here as "300".
                dataValueString = dataJSON.getString(WelnofenAPI.DataField.DATA_VALUE.value());
                // The raw string is stored first, so the IMAGE, STRING and VIDEO cases can break
                // without changing it.
                dataValue = dataValueString;
            } catch (JSONException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing dynamic data value");
                return dataValue;
            }

            try {
                switch (dataType) {
                case BOOLEAN:
                    // parseBoolean never throws. Any text other than "true", ignoring case, gives
                    // false, so "yes" becomes false.
                    dataValue = Boolean.parseBoolean(dataValueString);
                    break;
                case DECIMAL:
                    dataValue = Double.parseDouble(dataValueString);
                    break;
                case INTEGER:
                    // Text such as "3.5" throws NumberFormatException, which the catch below turns
                    // into null, and value() then falls back to the default.
                    dataValue = Long.parseLong(dataValueString);
                    break;
                case IMAGE:
                case STRING:
                case VIDEO:
                    break;
                default:
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Encountered unhandled dynamic data type");
                    dataValue = null;
                }
            } catch (NumberFormatException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing dynamic data value");
                dataValue = null;
            }
        }
        return dataValue;
    }

    public String key() {
        return mKey;
    }

    private PropellerSDKDynamicData(String key, Object defaultValue) {
        mKey = key;
        mDefaultValue = defaultValue;
    }

    /**
     * Marks a default that must be computed at read time. defaultValue() tells such defaults apart
     * from plain ones with instanceof.
     */
    private interface RuntimeDefaultValue {
        Object get();
    }

    private Object mDefaultValue;
    private String mKey;
}
