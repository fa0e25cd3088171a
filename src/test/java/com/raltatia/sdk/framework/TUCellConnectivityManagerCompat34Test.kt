/*
 * Follows TUCellConnectivityManagerCompat34's network callback through SDK start, handling that
 * happens only in the background, and collection being disabled and enabled again. It does this by
 * inspecting the callbacks registered with the shadow ConnectivityManager.
 */
package com.raltatia.sdk.framework

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.net.ConnectivityManager
import android.os.Process
import app.trigger.ConnectionChangeType
import commands.DisableCollectionCommand
import commands.EnableCollectionCommand
import commands.InitialiseSdkCommand
import i8.AppServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class TUCellConnectivityManagerCompat34Test {

    @Test
    fun sdkStartRegistersOnceChangesInBackgroundReachTheTriggerSourceAndDisableReleasesUntilEnable() {
        val app = RuntimeEnvironment.getApplication()
        val locator = AppServiceLocator.instance
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The callback is process-wide: drop one an earlier test's app left.
        TUCellConnectivityManagerCompat34.releaseNetworkCallback()
        InitialiseSdkCommand(locator, "key").run()
        // Calling this again after the SDK's start still leaves one callback, so registration is
        // not duplicated.
        TUCellConnectivityManagerCompat34.initializeAndRegisterNetworkCallback(app)
        assertEquals(1, connectivity.networkCallbacks.size)
        val callback = connectivity.networkCallbacks.first()
        val changed = locator.getConnectionChangedTriggerDataSource()

        // In the foreground a change is not handled.
        callback.onAvailable(ShadowNetwork.newInstance(1))
        // The trigger source has reported no state yet.
        assertNull(changed.state)
        // Setting this process's importance to IMPORTANCE_CACHED makes the app count as being in
        // the background.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(RunningAppProcessInfo().apply {
            pid = Process.myPid()
            importance = RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        callback.onLost(ShadowNetwork.newInstance(1))
        // In the background, losing the network reaches the trigger source as CONNECTION_CHANGED.
        assertEquals(ConnectionChangeType.CONNECTION_CHANGED, changed.state)

        DisableCollectionCommand(locator).run()
        // Disabling collection unregisters the callback; enabling it registers exactly one again.
        assertTrue(connectivity.networkCallbacks.isEmpty())
        EnableCollectionCommand(locator).run()
        assertEquals(1, connectivity.networkCallbacks.size)
    }
}
