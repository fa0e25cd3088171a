/*
 * Base for calls that run on an API client and publish their outcome through a shared status
 * field.
 */
package app.location;

import com.google.android.gms.common.api.Status;

/**
 * A location call made through a GoogleApiClient: execute runs it on the API's client, and the
 * status the call ends with is kept in status (null until then).
 */
public abstract class ExecutionChecker {
    public final j4.e_2 googleApi;
    /**
     * Volatile, so a status written on one thread is seen by readers on others.
     */
    public volatile Status status;

    public ExecutionChecker(j4.e_2 googleApi) {
        this.googleApi = googleApi;
    }

    public abstract void execute(j4.a_2.e_2 client);
}
