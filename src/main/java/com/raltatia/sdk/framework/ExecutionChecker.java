/*
 * Hides the API-level check from lint, so callers must run on API 29 or higher; on older devices
 * the method does not exist.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;

public final class ExecutionChecker {

    /** The transport's own information (API 29 and above), or null. */
    @SuppressLint("NewApi")
    public static TransportInfo getTransportInfo(NetworkCapabilities networkCapabilities) {
        return networkCapabilities.getTransportInfo();
    }

    private ExecutionChecker() { }
}
