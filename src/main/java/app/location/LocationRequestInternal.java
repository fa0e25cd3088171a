/*
 * Parcelable value for a client request, holding ids, names, a priority, an immutable list of
 * locations and a nested request of the same type. The constructor turns any given list into an
 * immutable list, equals compares all fields, hashCode uses four of them, toString builds a short
 * label, and writeToParcel writes fields 1 to 8.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class LocationRequestInternal extends m4.a_2 {
    public static final Parcelable.Creator<LocationRequestInternal> CREATOR;
    public final String attributionTag;
    public final int clientId;
    public final String featureId;
    public final ImmutableList locations;
    public final String packageName;
    public final int priority;
    public final int versionCode;
    public final LocationRequestInternal workSource;

    static {
        CREATOR = new ResultCreator();
        Process.myUid();
        Process.myPid();
    }

    public LocationRequestInternal(int versionCode, int clientId, String packageName, String attributionTag, String featureId, int priority, List list, LocationRequestInternal workSource) {
        this.versionCode = versionCode;
        this.clientId = clientId;
        this.packageName = packageName;
        this.attributionTag = attributionTag;
        this.featureId = featureId;
        this.priority = priority;
        ListItr emptyIterator = ImmutableList.EMPTY_LIST_ITERATOR;
        ImmutableList immutableList;
        // An ImmutableCollection is reused through asList(); only a list that reports
        // isPartialView is copied into an array of its own length.
        if (list instanceof ImmutableCollection) {
            immutableList = ((ImmutableCollection) list).asList();
            if (immutableList.isPartialView()) {
                Object[] array = immutableList.toArray();
                int length = array.length;
                // Empty input maps to the shared RegularImmutableList.EMPTY, not a new instance.
                immutableList = length == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(array, length);
            }
        } else {
            // Any other list is copied to a new array first, so later changes to the caller's list
            // do not reach this request.
            Object[] elements = list.toArray();
            int count = elements.length;
            for (int i = 0; i < count; i++) {
                // A null element stops construction and names its position: [a, null] throws "at
                // index 1".
                if (elements[i] == null) {
                    throw new NullPointerException("at index " + i);
                }
            }
            immutableList = count == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(elements, count);
        }
        this.locations = immutableList;
        this.workSource = workSource;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof LocationRequestInternal) {
            LocationRequestInternal request = (LocationRequestInternal) obj;
            // packageName must be non-null here, as equals is called on it, while the tag, feature
            // id and nested request may be null.
            if (this.versionCode == request.versionCode && this.clientId == request.clientId && this.priority == request.priority && this.packageName.equals(request.packageName) && Objects.equals(this.attributionTag, request.attributionTag) && Objects.equals(this.featureId, request.featureId) && Objects.equals(this.workSource, request.workSource) && this.locations.equals(request.locations)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Only four fields feed the hash; this stays consistent with equals, since equal objects
        // agree on those four.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.versionCode), this.packageName, this.attributionTag, this.featureId});
    }

    @Override // java.lang.Object
    public final String toString() {
        int capacity = this.packageName.length() + 18;
        String attributionTag = this.attributionTag;
        if (attributionTag != null) {
            capacity += attributionTag.length();
        }
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(this.versionCode);
        sb.append("/");
        sb.append(this.packageName);
        if (this.attributionTag != null) {
            sb.append("[");
            // A tag that starts with the package name is printed without that prefix: version 42,
            // package com.ex, tag com.ex.maps gives 42/com.ex[.maps].
            if (this.attributionTag.startsWith(this.packageName)) {
                sb.append(this.attributionTag, this.packageName.length(), this.attributionTag.length());
            } else {
                sb.append(this.attributionTag);
            }
            sb.append("]");
        }
        if (this.featureId != null) {
            sb.append("/");
            // The feature id appears only as the hex of its String hash, not as text.
            sb.append(Integer.toHexString(this.featureId.hashCode()));
        }
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Priority is field 5 and the feature id field 6, so the numbers do not follow the
        // constructor's order.
        int start = r4.a_2.G(20293, parcel);
        r4.a_2.z(parcel, 1, this.versionCode);
        r4.a_2.z(parcel, 2, this.clientId);
        r4.a_2.C(parcel, 3, this.packageName);
        r4.a_2.C(parcel, 4, this.attributionTag);
        r4.a_2.z(parcel, 5, this.priority);
        r4.a_2.C(parcel, 6, this.featureId);
        r4.a_2.B(parcel, 7, this.workSource, flags);
        r4.a_2.E(parcel, 8, this.locations);
        r4.a_2.J(start, parcel);
    }
}
