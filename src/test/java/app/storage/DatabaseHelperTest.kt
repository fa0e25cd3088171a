package app.storage

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    @Test
    fun reopensAtHigherVersion() {
        val app = RuntimeEnvironment.getApplication()
        val first = DatabaseHelper(app, 1)
        assertEquals("raltatia-database", first.databaseName)
        assertEquals(1, first.writableDatabase.version)
        first.close()
        assertEquals(2, DatabaseHelper(app, 2).writableDatabase.version)
    }
}
