/*
 * Lists the backend environments. Each holds a display name, six service URLs and an analytics id.
 * findByValue looks an environment up by its display name through a static map filled once, after
 * all constants exist. DEBUG starts with every field empty, and setDebugEnvironment overwrites its
 * fields in place. That change is visible process-wide through the single DEBUG instance.
 */
package org.welnofen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

/**
 * Propeller SDK backends environments
 * 
 */
enum PropellerSDKEnvironment {

    /**
     * Arguments are positional: name, online SDK, Welnofen API, tournament, challenge, CDN,
     * transaction URLs, then analytics id. Swapping two of them compiles without error.
     */
    PRODUCTION(
            "Production",
            "https://www.vendor.example/sdk",
            "https://www.vendor.example/api/v1",
            "https://www.vendor.example/api/v1",
            "https://challenge.vendor.example/v1",
            "http://cdn.vendor.example/api/v1",
            "https://transaction.vendor.example/api",
            "UA-XXXXXXXX-2"),

    /**
     * Takes its arguments in the same positional order as PRODUCTION.
     */
    SANDBOX(
            "Sandbox",
            "https://sandbox.vendor.example/sdk",
            "https://sandbox.vendor.example/api/v1",
            "https://sandbox.vendor.example/api/v1",
            "http://challenge-sandbox.vendor.example/v1",
            "http://cdn-sandbox.vendor.example/api/v1",
            "https://transaction-sandbox.vendor.example/api",
            "UA-XXXXXXXX-4"),

    // Only used for debugging, configured through setDebugEnvironment
    DEBUG(
            "Debug", "", "", "", "", "", "", "");

    /**
     * The name returned here is the lookup key in findByValue. Matching is exact and
     * case-sensitive, so "Sandbox" finds SANDBOX while "sandbox" returns null.
     */
    public String value() {
        return mValue;
    }

    public String onlineSdkUrl() {
        return mOnlineSdkUrl;
    }

    public String welnofenApiUrl() {
        return mWelnofenApiUrl;
    }

    public String tournamentApiUrl() {
        return mTournamentApiUrl;
    }

    public String challengeApiUrl() {
        return mChallengeApiUrl;
    }

    public String cdnApiUrl() {
        return mCdnApiUrl;
    }

    public String transactionApiUrl() {
        return mTransactionApiUrl;
    }

    // Needed for google analytics.
    public String analyticsId() {
        return mAnalyticsId;
    }

    /**
     * Overwrites all seven fields of DEBUG. Its name stays "Debug", and PRODUCTION and SANDBOX are
     * untouched.
     */
    public static void setDebugEnvironment(String onlineSdkUrl, String welnofenApiUrl,
            String tournamentApiUrl, String challengeApiUrl, String cdnApiUrl, String transactionApiUrl,
            String analyticsId) {
        DEBUG.mOnlineSdkUrl = onlineSdkUrl;
        DEBUG.mWelnofenApiUrl = welnofenApiUrl;
        DEBUG.mTournamentApiUrl = tournamentApiUrl;
        DEBUG.mChallengeApiUrl = challengeApiUrl;
        DEBUG.mCdnApiUrl = cdnApiUrl;
        DEBUG.mTransactionApiUrl = transactionApiUrl;
        DEBUG.mAnalyticsId = analyticsId;
    }

    /**
     * Returns null for any name not held by a constant, including null.
     */
    public static PropellerSDKEnvironment findByValue(String value) {
        return sValueEnumMap.get(value);
    }

    private PropellerSDKEnvironment(
            String value,
            String onlineSdkUrl,
            String welnofenApiUrl,
            String tournamentApiUrl,
            String challengeApiUrl,
            String cdnApiUrl,
            String transactionApiUrl,
            String analyticsId) {
        mValue = value;
        mOnlineSdkUrl = onlineSdkUrl;
        mWelnofenApiUrl = welnofenApiUrl;
        mTournamentApiUrl = tournamentApiUrl;
        mChallengeApiUrl = challengeApiUrl;
        mCdnApiUrl = cdnApiUrl;
        mTransactionApiUrl = transactionApiUrl;
        mAnalyticsId = analyticsId;
    }

    /**
     * Enum constants are constructed before other static initializers run, so the constructor
     * cannot use this map. The static block below fills it once all constants exist.
     */
    private static Map<String, PropellerSDKEnvironment> sValueEnumMap =
        new HashMap<String, PropellerSDKEnvironment>();

    static {
        for (PropellerSDKEnvironment environment : PropellerSDKEnvironment.values()) {
            sValueEnumMap.put(environment.value(), environment);
        }
    }

    /**
     * These fields are not final so that setDebugEnvironment can reassign DEBUG's values after
     * construction.
     */
    private String mValue;
    private String mOnlineSdkUrl;
    private String mWelnofenApiUrl;
    private String mTournamentApiUrl;
    private String mChallengeApiUrl;
    private String mCdnApiUrl;
    private String mTransactionApiUrl;
    private String mAnalyticsId;
}
