/*
 * Checks that a ResultStore in mode 2 reads typed values out of its backing map by key. The test
 * fills that map directly through a cast and expects null for a missing key or for a value of the
 * wrong type.
 */
package app.results

import app.job.JobResultData
import app.job.VideoInfo
import app.resultkey.ResultKey
import org.junit.Assert.*
import org.junit.Test
import java.util.concurrent.ConcurrentHashMap

class ResultStoreTest {

    @Test
    fun modeTwoGivesBackStoredResultsByKey() {
        val store = ResultStore(2)
        assertNull(store.getVideo())
        assertNull(store.getJobResult())
        @Suppress("UNCHECKED_CAST")
        val map = store.store as ConcurrentHashMap<Any, Any>
        val video = VideoInfo()
        val data = JobResultData()
        map[ResultKey.VIDEO] = video
        map[ResultKey.JOB_RESULT] = data
        assertSame(video, store.getVideo())
        assertSame(data, store.getJobResult())
        // A value of another type under the key gives null.
        map[ResultKey.VIDEO] = data
        assertNull(store.getVideo())
    }
}
