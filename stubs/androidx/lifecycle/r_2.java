// Stand-in for a class under AndroidX's shrunk name androidx.lifecycle.r that Google Play services'
// classes were merged into: the owner of a LocationCallback transport registered through a
// GoogleApiClient, holding the listener holder it notifies.
package androidx.lifecycle;

import app.location.TaskOp;

public final class r_2 implements TaskOp {
    private k4.i_2 request;

    public r_2(k4.i_2 request) {
        this.request = request;
    }

    @Override
    public synchronized void setRequest(k4.i_2 request) {
        this.request = request;
    }

    @Override
    public synchronized k4.i_2 getRequest() {
        return request;
    }

    // The service ended the registration: the holder drops its listener.
    @Override
    public void execute() {
        getRequest().a();
    }
}
