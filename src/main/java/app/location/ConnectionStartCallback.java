package app.location;

/**
 * Each c() call hands a new ListenerFlushOp to the owner's request.
 */
public final class ConnectionStartCallback extends b5.t_2 {
    public final TaskOp owner;

    @Override // b5.t_2
    public final void c() {
        // getRequest() is read on every call, so the request the owner holds now is used, not the
        // one it held at construction.
        this.owner.getRequest().b(new ListenerFlushOp(this));
    }

    public ConnectionStartCallback(TaskOp taskOp) {
        this.owner = taskOp;
    }
}
