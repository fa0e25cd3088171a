/*
 * Starts or stops every data source in list order, using the same context for both.
 */
package app.trigger

import android.content.Context

/** Starts and stops the broadcast subscriptions that feed the triggers' data sources. */
class SubscriptionManager(
    private val context: Context,
    private val dataSources: List<TriggerDataSource<*>>,
) {
    fun setupAll() {
        dataSources.forEach { it.start(context) }
    }

    fun stopAll() {
        dataSources.forEach { it.stop(context) }
    }
}
