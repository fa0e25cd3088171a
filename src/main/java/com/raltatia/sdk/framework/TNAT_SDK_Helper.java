package com.raltatia.sdk.framework;

import android.os.SystemClock;

public final class TNAT_SDK_Helper {

    /** Elapsed realtime of the last connection change handled, -1 before any. */
    public static volatile long lastConnectionChangeMs = -1;

    /** The connection is no longer the one seen before: notes when it changed. */
    public static void handleNotSameConnection() {
        lastConnectionChangeMs = SystemClock.elapsedRealtime();
    }

    private TNAT_SDK_Helper() { }
}
