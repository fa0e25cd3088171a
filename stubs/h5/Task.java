// Stand-in for Google Play services' Task: completes once, and calls its listeners then (or at
// once, on the adding thread, when already complete).
package h5;

import java.util.ArrayList;
import java.util.List;

public final class Task<T> {
    private final List<OnCompleteListener> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception failure;

    public void b(OnCompleteListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.onComplete(this);
    }

    boolean complete(T result, Exception failure) {
        List<OnCompleteListener> waiting;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.failure = failure;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener listener : waiting) {
            listener.onComplete(this);
        }
        return true;
    }

    public synchronized boolean isSuccessful() {
        return complete && failure == null;
    }

    /**
     * The result field is returned as it is, null while incomplete or after a failure; Play
     * services' Task.getResult throws in both cases.
     */
    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return failure;
    }
}
