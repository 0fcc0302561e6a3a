/*
 * Holds the SDK's fixed build, storage, notification and logging settings as static constants. The
 * class cannot be instantiated.
 */
package org.welnofen.lib.propeller;

/**
 * Propeller SDK constants
 * 
 */
final class PropellerSDKConstant {

    /**
     * SDK-specific constants
     */
    public static final String ANALYTICS_SALT = "ANALYTICS_SALT_PLACEHOLDER";
    public static final String BUILD_NUMBER = "129";
    public static final String WELNOFEN_NOTIFICATION_KEY_ID = "welnofenId";
    public static final String WELNOFEN_NOTIFICATION_VALUE_ID = "faddface";
    public static final String WELNOFEN_UID_PREFIX = "g2_";
    public static final String WELNOFEN_URL_SCHEME = "grantoohost://";
    public static final String INTERNAL_STORAGE_FOLDER = "/psdk";
    public static final boolean IS_DEBUG_BUILD = false;
    public static final String JS_INTERFACE = "welnofenHostInterface";
    public static final String LAUNCHER_VERSION = "4.0";
    /**
     * Compile-time concatenation gives "4.0.129". The "4.0" here is its own literal, so changing
     * LAUNCHER_VERSION alone leaves this value unchanged.
     */
    public static final String LIBRARY_VERSION = "4.0" + "." + BUILD_NUMBER;
    public static final String OS_TYPE = "Android";
    public static final String PUSH_NOTIFICATION_PROVIDER = "gcms";
    public static final String PUSH_NOTIFICATION_VERSION = "2";
    public static final int REQUEST_CODE = 123456;
    public static final String SHARED_PREFERENCES_QUALIFIER = ".psdk";
    public static final boolean VERBOSE_LOGGING_ENABLED = false;

    /**
     * Debug information
     */
    public static final PropellerSDKDebug DEBUG = new PropellerSDKDebug(PropellerSDKDebug.Mode.NONE);

    // Prevents instantiation
    private PropellerSDKConstant() {
        // Throwing here also blocks creation through reflection, which the private modifier alone
        // does not prevent.
        throw new AssertionError("Cannot instantiate " + getClass().getSimpleName());
    }
}
