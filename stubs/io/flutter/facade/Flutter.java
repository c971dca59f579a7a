/*
 * Stand-in for the Flutter engine's entry point (io.flutter.facade.Flutter). The engine cannot
 * run on the JVM: starting only marks it initialized, so that an engine can then be created.
 */
package io.flutter.facade;

import android.content.Context;

public final class Flutter {

    private static volatile boolean initialized;

    private Flutter() {
    }

    public static void startInitialization(Context applicationContext) {
        initialized = true;
    }

    /** Throws, as the engine does, when no initialization was started. */
    public static void ensureInitializationComplete() {
        if (!initialized) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
    }
}
