// Stand-in for Google Play services' LocationRequest: an interval and a tag, copied by its Builder
// whose c() sets the tag.
package com.google.android.gms.location;

public final class LocationRequest {
    public final long intervalMillis;
    public final String tag;

    public LocationRequest(long intervalMillis, String tag) {
        this.intervalMillis = intervalMillis;
        this.tag = tag;
    }

    public static final class Builder {
        private final long intervalMillis;
        private String tag;

        public Builder(LocationRequest request) {
            this.intervalMillis = request.intervalMillis;
            this.tag = request.tag;
        }

        public Builder c(String tag) {
            this.tag = tag;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis, tag);
        }
    }
}
