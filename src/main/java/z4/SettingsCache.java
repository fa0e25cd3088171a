/*
 * Holds only static state, with no instances. It has a lazily created string cache, caches for
 * boolean, int, long and float values, the invalidation flag, a version token, and the prefixes
 * array. Callers must hold the class lock around every read and write, because these HashMaps are
 * unsynchronised.
 */
package z4;

import android.net.Uri;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide cache of the settings read from the settings content provider, guarded by this
 * class's lock. stringCache stays null until the first lookup creates it.
 */
public final class SettingsCache {

    /** The settings provider; a query with a name as its selection argument gives (name, value). */
    public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");

    /** Set by SettingsObserver when the settings change; the next lookup then clears the caches. */
    public static final AtomicBoolean invalidated = new AtomicBoolean();

    /**
     * Left non-final so a lookup can assign it.
     */
    public static HashMap<String, String> stringCache = null;
    public static final HashMap<String, Boolean> booleanCache = new HashMap<>();
    public static final HashMap<String, Integer> intCache = new HashMap<>();
    public static final HashMap<String, Long> longCache = new HashMap<>();
    public static final HashMap<String, Float> floatCache = new HashMap<>();

    /** Replaced whenever the caches are reset, so a lookup begun before a reset caches nothing. */
    public static Object version = null;

    /** Name prefixes of settings; lookupSetting reads only their count. */
    public static String[] prefixes = new String[0];

    private SettingsCache() { }
}
