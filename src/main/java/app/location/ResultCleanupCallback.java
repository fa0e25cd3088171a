/*
 * Listener notifier that ignores the listener it gets and calls execute() on the parent task's
 * owner, clearing that holder's active flag.
 */
package app.location;

public final class ResultCleanupCallback implements k4.i_2.b_2 {
    public final StopCallbackTask parent;

    @Override // k4.i_2.b_2
    public final void a(Object obj) {
        b5.g_2 listener = (b5.g_2) obj;
        this.parent.owner.execute();
    }

    @Override // k4.i_2.b_2
    public final void b() {
    }

    public ResultCleanupCallback(StopCallbackTask stopCallbackTask) {
        this.parent = stopCallbackTask;
    }
}
