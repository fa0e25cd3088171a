/*
 * Serves several roles through two untyped slots, primary and secondary, filled by whichever
 * constructor is used. It opens timed HTTP connections for a config entry, serializes telemetry
 * events into a reused byte buffer, reads 5G signal details from a ServiceState, and looks up
 * string settings through a process-wide cache. The DelayConfigMapper and CrashReporter pairing is
 * stored, but no method here reads it. Each method casts the slots to the types its constructor
 * stored, so it works only on an instance built for that role. Settings lookups share the static
 * SettingsCache under its class lock, with a version token that keeps results from a query that
 * overlapped a reset out of the cache.
 */
package network.telemetry

import android.telephony.ServiceState
import gb.DelayConfigMapper
import h9.SignalInfo
import scheduling.ScheduledTaskLoader
import j8.ConfigEntry
import crash.CrashReporter
import repository.ConfigRepository
import n8.SignalStrengthReader
import q8.NetworkProbeSource
import z4.AppContext
import z4.SettingsCache
import z4.SettingsObserver
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ConnectionHelper : NetworkProbeSource {
    var primary: Any? = null
    var secondary: Any? = null

    /**
     * Both id and url read the ConfigEntry held in secondary, so they work only on an instance
     * built with the ConfigEntry constructor.
     */
    override val id: String
        get() = (secondary as ConfigEntry).id

    override val url: String
        get() = (secondary as ConfigEntry).url

    constructor(configRepository: ConfigRepository, fiveGExtractorFactory: ScheduledTaskLoader) {
        primary = configRepository
        secondary = fiveGExtractorFactory.newTask()
    }

    constructor(crossTaskDelayConfigJsonMapper: DelayConfigMapper, crashReporter: CrashReporter) {
        primary = crossTaskDelayConfigJsonMapper
        secondary = crashReporter
    }

    constructor() {
        // 512 bytes is only the starting capacity; the buffer grows as serialize writes into it.
        primary = ByteArrayOutputStream(512)
        secondary = DataOutputStream(primary as ByteArrayOutputStream)
    }

    /**
     * Returns null in two cases. One is a malformed entry URL, which leaves primary null so the
     * cast throws a caught NullPointerException. The other is openConnection failing with an
     * IOException. Timeouts are 2000 ms to connect and 1000 ms per read, and "identity" asks the
     * server for an uncompressed body.
     */
    override fun openConnection(): HttpURLConnection? {
        var connection: HttpURLConnection? = null
        try {
            connection = (primary as URL).openConnection() as HttpURLConnection
            connection.connectTimeout = 2000
            connection.readTimeout = 1000
            connection.setRequestProperty("Accept-Encoding", "identity")
        } catch (e: IOException) {
        } catch (e: NullPointerException) {
        } catch (e: IllegalStateException) {
        }
        return connection
    }

    fun serialize(event: TelemetryEvent): ByteArray {
        (primary as ByteArrayOutputStream).reset()
        // The layout is fixed. First come the scheme URI and the value, one byte per char, each
        // ending in a zero byte. Then come the duration and the id as 8-byte big-endian longs, and
        // last the raw message data. For example, scheme "ab", a null value and 3 data bytes give
        // 2+1+0+1+8+8+3 = 23 bytes.
        try {
            (secondary as DataOutputStream).writeBytes(event.schemeIdUri)
            (secondary as DataOutputStream).writeByte(0)
            (secondary as DataOutputStream).writeBytes(event.value ?: "")
            (secondary as DataOutputStream).writeByte(0)
            (secondary as DataOutputStream).writeLong(event.durationMs)
            (secondary as DataOutputStream).writeLong(event.id)
            (secondary as DataOutputStream).write(event.messageData)
            (secondary as DataOutputStream).flush()
            return (primary as ByteArrayOutputStream).toByteArray()
        } catch (e: IOException) {
            // The IOException is rethrown unchecked, so callers do not have to declare or catch
            // it.
            throw RuntimeException(e)
        }

    }

    constructor(entry: ConfigEntry) {
        secondary = entry
        try {
            // A malformed URL leaves primary null, which later makes openConnection return null.
            primary = URL((secondary as ConfigEntry).url)
        } catch (ignored: MalformedURLException) {
        }

    }

    /**
     * The reader is first updated with the service state and the current config's 5G settings,
     * then extract runs, and only after that are the NR state, bearer and frequency range read.
     */
    fun collectServiceState(serviceState: ServiceState): SignalInfo {
        (secondary as SignalStrengthReader).update(serviceState,
            (primary as ConfigRepository).getCurrentConfig().serviceStateConfig.fiveGConfig)
        val state = serviceState.state
        (secondary as SignalStrengthReader?)?.extract()
        // The second SignalInfo field is always null from this method.
        return SignalInfo(
            state,
            null,
            (secondary as SignalStrengthReader?)?.readNrState(),
            (secondary as SignalStrengthReader?)?.readNrBearer(),
            (secondary as SignalStrengthReader?)?.readNrFrequencyRange()
        )
    }

    constructor(appContext: AppContext, name: String) {
        primary = appContext
        secondary = name
    }

    /**
     * Returns the cached or freshly queried string for the setting name held in secondary. It
     * returns null when the provider has no row for the name or the query gives no cursor.
     */
    fun lookupSetting(): Any? {
        val name = secondary as String
        val contentResolver = (primary as AppContext).context.contentResolver
        // Under the class lock, the first call creates the cache and a fresh version token, then
        // registers an observer on CONTENT_URI and its descendants. Later calls clear all five
        // caches and renew the token once the invalidated flag has been set.
        val token: Any? = synchronized(SettingsCache::class.java) {
            if (SettingsCache.stringCache == null) {
                SettingsCache.invalidated.set(false)
                SettingsCache.stringCache = HashMap()
                SettingsCache.version = Any()
                contentResolver.registerContentObserver(SettingsCache.CONTENT_URI, true, SettingsObserver())
            } else if (SettingsCache.invalidated.getAndSet(false)) {
                SettingsCache.stringCache.clear()
                SettingsCache.booleanCache.clear()
                SettingsCache.intCache.clear()
                SettingsCache.longCache.clear()
                SettingsCache.floatCache.clear()
                SettingsCache.version = Any()
            }
            val currentVersion: Any? = SettingsCache.version
            // containsKey lets a cached null count as a hit, so names already known to be missing
            // skip the query.
            if (SettingsCache.stringCache.containsKey(name)) {
                return SettingsCache.stringCache[name]
            }
            val prefixCount = SettingsCache.prefixes.size
            // The current version object leaves the lock as a token, and the query below runs
            // without holding the lock.
            currentVersion
        }
        var value: String? = null
        val cursor = contentResolver.query(SettingsCache.CONTENT_URI, null, null, arrayOf(name), null)
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst()) {
                    // Only cache while the cache has not been reset in the meantime
                    synchronized(SettingsCache::class.java) {
                        // If the cache was reset while the query ran, the version object differs
                        // and the result is dropped, so a value read before the reset is not
                        // cached after it.
                        if (token === SettingsCache.version) {
                            SettingsCache.stringCache[name] = null
                        }
                    }
                } else {
                    // Column index 1 of the returned row is taken as the setting's value.
                    var string: String? = cursor.getString(1)
                    if (string != null && string.equals(null)) {
                        string = null
                    }
                    synchronized(SettingsCache::class.java) {
                        if (token === SettingsCache.version) {
                            SettingsCache.stringCache[name] = string
                        }
                    }
                    value = string
                }
            } finally {
                // Closing in finally releases the cursor even if reading the row throws.
                cursor.close()
            }
        }
        // When the query returns no cursor, nothing is cached, so the next call queries again.
        return value
    }
}
