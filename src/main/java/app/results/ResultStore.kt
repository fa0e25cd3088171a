package app.results

import android.util.SparseArray
import crash.CrashReporter
import app.job.JobResultData
import app.job.VideoInfo
import app.resultkey.ResultKey
import java.util.concurrent.ConcurrentHashMap

class ResultStore {

    /** Holds the crash reporter, a [SparseArray] or a [ConcurrentHashMap], depending on the constructor used. */
    @JvmField
    var store: Any

    constructor(crashReporter: CrashReporter) {
        store = crashReporter
    }

    // Mode 2 keeps results in a ConcurrentHashMap, any other mode in a SparseArray.
    constructor(mode: Int) {
        store = if (mode != 2) SparseArray<Any>() else ConcurrentHashMap<Any, Any>()
    }

    /**
     * Only works on an instance built with mode 2. For the crash reporter or a SparseArray store,
     * the cast throws ClassCastException. A missing key or a value of another type gives null.
     */
    @Suppress("UNCHECKED_CAST")
    fun getVideo(): VideoInfo? {
        val any = (store as ConcurrentHashMap<Any, Any>)[ResultKey.VIDEO]
        if (any is VideoInfo) return any
        return null
    }

    /**
     * Same contract as getVideo: needs the mode 2 map, and gives null when the key is absent or
     * holds another type.
     */
    @Suppress("UNCHECKED_CAST")
    fun getJobResult(): JobResultData? {
        val any = (store as ConcurrentHashMap<Any, Any>)[ResultKey.JOB_RESULT]
        if (any is JobResultData) return any
        return null
    }

}
