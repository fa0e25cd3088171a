/*
 * Implementations write their own fields into the parcel sent with a call.
 */
package service

import android.os.Parcel

/**
 * What a remote call carries, written into the call's parcel.
 */
interface Payload {
    fun writeToParcel(parcel: Parcel, flags: Int)
}
