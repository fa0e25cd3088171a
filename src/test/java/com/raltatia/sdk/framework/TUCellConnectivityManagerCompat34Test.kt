package com.raltatia.sdk.framework

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.net.ConnectivityManager
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
    fun registersOnceHandlesChangesInBackgroundAndReleases() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        TNAT_SDK_Helper.lastConnectionChangeMs = -1
        TUCellConnectivityManagerCompat34.initializeAndRegisterNetworkCallback(app)
        TUCellConnectivityManagerCompat34.initializeAndRegisterNetworkCallback(app)
        assertEquals(1, connectivity.networkCallbacks.size)
        val callback = connectivity.networkCallbacks.first()

        // In the foreground a change is not handled.
        callback.onAvailable(ShadowNetwork.newInstance(1))
        assertEquals(-1L, TNAT_SDK_Helper.lastConnectionChangeMs)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(RunningAppProcessInfo().apply {
            pid = Process.myPid()
            importance = RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        callback.onLost(ShadowNetwork.newInstance(1))
        assertNotEquals(-1L, TNAT_SDK_Helper.lastConnectionChangeMs)

        TUCellConnectivityManagerCompat34.releaseNetworkCallback()
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }
}
