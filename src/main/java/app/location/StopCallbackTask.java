package app.location;

import android.location.Location;

public final class StopCallbackTask extends b5.w {
    public final TaskOp owner;

    @Override // b5.w
    public final void zze() {
        // This uses the request the owner holds when zze() runs.
        this.owner.getRequest().b(new ResultCleanupCallback(this));
    }

    // Each location reaches the listener through the request the owner holds now.
    @Override // b5.w
    public final void a(Location location) {
        this.owner.getRequest().b(new LocationCallbackAdapter(location));
    }

    /**
     * The owner is stored as a TaskOp, so only getRequest() and execute() are used.
     */
    public StopCallbackTask(ConnectionHolder connectionHolder) {
        this.owner = connectionHolder;
    }
}
