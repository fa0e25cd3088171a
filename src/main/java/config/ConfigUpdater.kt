/*
 * Brings in new configs, either handed over as text or fetched over HTTP on one shared background
 * thread. Parsing and saving go through the service locator's parser and repository, and a fetched
 * config is applied on the main thread.
 */
package config

import android.os.Handler
import android.os.Looper
import i8.ServiceLocator
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class ConfigUpdater(private val serviceLocator: ServiceLocator) {
    /**
     * Makes the given config response the current config and stores it. JSON that does not parse
     * leaves the current config.
     */
    fun setConfigJson(configJson: String) {
        val result = serviceLocator.configResponseParser.parseConfigResponse(configJson)
        // A Failure is dropped without a trace, leaving the current config and the repository
        // untouched.
        if (result is ConfigResult.Success) {
            serviceLocator.getConfigRepository().saveBackConfig(result)
        }
    }

    /**
     * Fetches the config from the SDK's config endpoint off the caller's thread and makes it
     * current on the main thread, where its tasks are then scheduled while collection is enabled.
     * No endpoint, a failed request or a response other than 200 leaves the current config.
     */
    fun fetchConfig() = executor.execute {
        val endpoint = serviceLocator.getConfig().configEndpoint
        if (endpoint.isEmpty()) return@execute
        // MalformedURLException is an IOException, so a malformed endpoint ends in the same catch
        // as an unreachable one.
        try {
            val connection = URL(endpoint).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                // Reading responseCode is what sends the request and waits for the answer, within
                // the 10 s timeouts.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val configJson = connection.inputStream.bufferedReader().use { it.readText() }
                    Handler(Looper.getMainLooper()).post {
                        val configRepository = serviceLocator.getConfigRepository()
                        // Compared by identity: a parse that fails saves nothing, so the current
                        // config stays the same object and no scheduling follows.
                        val previous = configRepository.getCurrentConfig()
                        setConfigJson(configJson)
                        // A config that became current is scheduled, unless collection is disabled.
                        if (configRepository.getCurrentConfig() !== previous &&
                            serviceLocator.getStorageRepository().isCollectionEnabled
                        ) {
                            serviceLocator.getJobScheduler().scheduleJobs(configRepository.getCurrentConfig())
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // Unreachable endpoint: the current config stays until the next fetch.
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
        /**
         * One thread serves every instance, so fetches run one at a time, in the order they were
         * asked for.
         */
        val executor = Executors.newSingleThreadExecutor()
    }
}
