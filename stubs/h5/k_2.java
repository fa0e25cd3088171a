// Stand-in for Google Play services' TaskCompletionSource (shrunk h5.k): completes its task a with
// a result (a throws once the task is complete, c then returns false) or a failure (b).
package h5;

public final class k_2<T> {
    public final Task<T> a = new Task<>();

    public void a(T result) {
        if (!a.complete(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void b(Exception failure) {
        if (!a.complete(null, failure)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean c(T result) {
        return a.complete(result, null);
    }
}
