package common

import android.location.Location

/** Tells coordinates that can be on the earth from those that can't. */
object LocationValidator {
    /** Latitude within ±90 and longitude within ±180 degrees. */
    @JvmStatic
    fun isValid(location: Location): Boolean =
        location.latitude in -90.0..90.0 && location.longitude in -180.0..180.0
}
