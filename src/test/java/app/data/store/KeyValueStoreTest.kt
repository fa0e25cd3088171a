/*
 * Checks the key-value preferences from AppServiceLocator against the database table that backs
 * them. Values written through one locator are read through a second one, and the table is read
 * with DataSource.selectAll to see how each entry is stored. It then checks removal and the
 * defaults returned for keys that are absent.
 */
package app.data.store

import app.storage.DatabaseHelper
import database.DataSource
import entity.KeyValueEntity
import i8.AppServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import table.KeyValueTable

@RunWith(RobolectricTestRunner::class)
class KeyValueStoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun storesValuesByKeyAcrossInstances() {
        val preferences = AppServiceLocator(app).getPreferences()
        preferences.putString("name", "first")
        // Writing the same key again replaces the value rather than adding a second row.
        preferences.putString("name", "second")
        preferences.putLong("count", 42)
        preferences.putBoolean("on", true)

        // A new locator reads from the database, so what it sees is what was stored, not what was
        // cached.
        val again = AppServiceLocator(app).getPreferences()
        assertEquals("second", again.getString("name", null))
        assertEquals(42L, again.getLong("count", null))
        assertTrue(again.getBoolean("on"))
        // One row per key, the key in "id" and every value as a string.
        val rows = DataSource.selectAll(DataSource(DatabaseHelper(app, 1), listOf(KeyValueTable)), KeyValueTable)
        assertEquals(
            setOf(KeyValueEntity("name", "second"), KeyValueEntity("count", "42"), KeyValueEntity("on", "true")),
            rows.toSet(),
        )

        again.remove("name")
        // After removal, the caller's default comes back.
        assertEquals("default", again.getString("name", "default"))
        assertEquals(7L, again.getLong("missing", 7))
        // A missing boolean reads as false, since getBoolean takes no default here.
        assertFalse(again.getBoolean("missing"))
    }
}
