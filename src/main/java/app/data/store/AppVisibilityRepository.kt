/*
 * Records the visibility the app last set and forwards each change.
 */
package app.data.store

import app.trigger.TriggerDataSource

/** Whether the app is on screen, as the app reports it; passed on to the app lifecycle triggers. */
class AppVisibilityRepository(private val appLifecycleTriggerDataSource: TriggerDataSource<Boolean>) {
    /**
     * Volatile, so a value set on one thread is seen by readers on others without locking.
     */
    @Volatile
    var isAppVisible = false
        private set

    fun setAppVisible(appVisible: Boolean) {
        isAppVisible = appVisible
        appLifecycleTriggerDataSource.report(appVisible)
    }
}
