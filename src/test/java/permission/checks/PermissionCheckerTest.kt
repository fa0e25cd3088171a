/*
 * Checks, under Robolectric, how PermissionChecker combines the permissions granted to the test
 * application with the SDK level it is built for.
 */
package permission.checks

import android.Manifest
import device.DeviceSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionCheckerTest {

    @Test
    fun answersFromGrantsAndSdkLevel() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
        val checker = PermissionChecker(app, DeviceSdk(35))
        // Only coarse location was granted, so coarse is expected true and fine false; the two
        // answers are compared as one list.
        assertEquals(listOf(true, false), listOf(checker.isCoarseLocationGranted(), checker.isFineLocationGranted()))
        // Coarse alone is expected to be enough for the overall location grant.
        assertTrue(checker.isLocationPermissionGranted())
        assertTrue(checker.hasStoragePermission())
        // A location grant without Wi-Fi state does not make location accessible.
        assertFalse(checker.isLocationAccessible())
        // The checker was made before this grant and is expected to see it on its next call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
        assertTrue(checker.isLocationAccessible())

        // Before M there are no runtime checks: null, which counts as granted for location.
        val lollipop = PermissionChecker(app, DeviceSdk(22))
        assertNull(lollipop.isFineLocationGranted())
        assertTrue(lollipop.isLocationPermissionGranted())
    }
}
