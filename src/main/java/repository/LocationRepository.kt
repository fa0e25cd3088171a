package repository

import measurement.LocationInfo

/** The device's locations. */
interface LocationRepository {
    /** The last location known, null while none is known. */
    fun getLastKnownLocation(): LocationInfo? = null
}
