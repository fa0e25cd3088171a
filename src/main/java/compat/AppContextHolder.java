/*
 * A plain static field: null until a test sets it, and unsynchronised.
 */
package compat;

import android.content.Context;

/**
 * Holds the application context that a running test sets.
 */
public final class AppContextHolder {
    public static Context context;
}
