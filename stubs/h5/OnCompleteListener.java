// Stand-in for Google Play services' task listener: told when a Task completes.
package h5;

public interface OnCompleteListener {
    void onComplete(Task<?> task);
}
