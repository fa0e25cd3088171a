package app.location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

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

    // Results and availability reach the listener through the request the owner holds now.
    @Override // b5.t_2
    public final void a(LocationResult result) {
        this.owner.getRequest().b(new LocationResultNotifier(result));
    }

    @Override // b5.t_2
    public final void b(LocationAvailability availability) {
        this.owner.getRequest().b(new LocationAvailabilityNotifier(availability));
    }

    public ConnectionStartCallback(TaskOp taskOp) {
        this.owner = taskOp;
    }
}
