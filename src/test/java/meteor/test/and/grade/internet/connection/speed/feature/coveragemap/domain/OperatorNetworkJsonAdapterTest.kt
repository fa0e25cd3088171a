/*
 * Checks that Moshi reads and writes OperatorNetwork through its generated adapter, and that JSON
 * missing the name fails.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OperatorNetworkJsonAdapterTest {
    private val adapter = Moshi.Builder().build().adapter(OperatorNetwork::class.java)

    @Test
    fun readsAndWritesBack() {
        val network = adapter.fromJson("""{"networkId":7,"name":"Net"}""")!!
        assertEquals(OperatorNetwork(7, "Net"), network)
        assertEquals(network, adapter.fromJson(adapter.toJson(network)))
        // The builder has no Kotlin reflection factory, so getting a GeneratedJsonAdapter shows
        // the code-generated adapter is in use.
        assertTrue(adapter.toString().contains("GeneratedJsonAdapter"))
    }

    @Test(expected = JsonDataException::class)
    fun missingNameThrows() {
        adapter.fromJson("""{"networkId":7}""")
    }
}
