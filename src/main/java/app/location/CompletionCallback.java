/*
 * Writes a finished task's outcome into the status field of the call it was built for.
 */
package app.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/**
 * Ends the call with the status of its task: success, or the status the service failed it with.
 */
public final class CompletionCallback implements h5.OnCompleteListener {
    public final ExecutionChecker call;

    public CompletionCallback(ExecutionChecker call) {
        this.call = call;
    }

    @Override
    public void onComplete(h5.Task<?> task) {
        // A failed task must carry an ApiException for this cast; either way the status lands in
        // the call's volatile field.
        this.call.status = task.isSuccessful() ? Status.p : ((ApiException) task.getException()).status;
    }
}
