/*
 * Holds a debug mode chosen at construction; Mode has only NONE.
 */
package org.welnofen.lib.propeller;

/**
 * Debug settings of the Propeller SDK
 * 
 */
final class PropellerSDKDebug {

    enum Mode {
        NONE
    }

    PropellerSDKDebug(Mode mode) {
        mMode = mode;
    }

    private final Mode mMode;
}
