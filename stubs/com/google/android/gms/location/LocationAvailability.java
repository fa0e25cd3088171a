// Stand-in for Google Play services' LocationAvailability: whether locations can be had now.
package com.google.android.gms.location;

public final class LocationAvailability {
    public final boolean available;

    public LocationAvailability(boolean available) {
        this.available = available;
    }
}
