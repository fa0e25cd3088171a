// Stand-in for Google Play services' ApiException: the failure a task ends with when the service
// answers with a status other than success.
package com.google.android.gms.common.api;

public final class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        // The message is the bare code; Play services' ApiException adds a colon and the status
        // message.
        super(String.valueOf(status.statusCode));
        this.status = status;
    }
}
