/*
 * Reads the SDK's dynamic data from the app's private shared preferences into a Bundle that holds
 * only the string entries.
 */
package org.welnofen.lib.propeller;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Storage of the Propeller SDK
 * 
 */
final class PropellerSDKStorage {

    /**
     * Every String entry of the SDK's shared preferences: the dynamic data, each key holding the
     * JSON text of its type and value.
     */
    public static Bundle loadDynamicData(Context context) {
        // The preferences name is the package name plus the SDK's qualifier, so each app keeps its
        // own file.
        Bundle bundle = new Bundle();
        Map<String, ?> entries = context.getSharedPreferences(
                context.getPackageName() + PropellerSDKConstant.SHARED_PREFERENCES_QUALIFIER,
                Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            // Entries of other types are skipped. With no preferences, the bundle is empty.
            if (entry.getValue() instanceof String) {
                bundle.putString(entry.getKey(), (String) entry.getValue());
            }
        }
        return bundle;
    }

    // Prevents instantiation
    private PropellerSDKStorage() {
    }
}
