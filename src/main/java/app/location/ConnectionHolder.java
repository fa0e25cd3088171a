/*
 * Keeps one connection and an active flag behind the object's lock, as the TaskOp that callbacks
 * read their current request from. d snapshots the connection's key and the flag, then passes
 * Boolean.FALSE to the listener when the key is null or hands both to the handler; execute clears
 * the flag and reports the key to the callback holder.
 */
package app.location;

import k4.o_2;

public final class ConnectionHolder implements o_2, TaskOp {
    public final LocationClientConstants callbackHolder;
    public boolean active;
    public k4.i_2 connection;
    public final SettingsRequestHandler handler;

    @Override // k4.o_2
    public final void d(j4.a_2.e_2 client, Object listener) {
        k4.i_2.a_2 listenerKey;
        boolean isActive;
        LocationRequestClient locationClient = (LocationRequestClient) client;
        h5.k_2 tcs = (h5.k_2) listener;
        // Key and flag are read under one lock so they always match; the handler call then runs
        // outside the lock.
        synchronized (this) {
            listenerKey = this.connection.c;
            isActive = this.active;
            this.connection.a();
        }
        if (listenerKey == null) {
            tcs.a(Boolean.FALSE);
        } else {
            this.handler.handleRequest(locationClient, listenerKey, isActive, tcs);
        }
    }

    @Override // app.location.TaskOp
    public final void execute() {
        k4.i_2.a_2 c;
        synchronized (this) {
            // Once this is cleared, every later d call passes isActive as false to the handler.
            this.active = false;
            c = this.connection.c;
        }
        if (c != null) {
            this.callbackHolder.c(c, 2441);
        }
    }

    public ConnectionHolder(LocationClientConstants callbackHolder, k4.i_2 connection, SettingsRequestHandler handler) {
        this.callbackHolder = callbackHolder;
        active = true;
        this.connection = connection;
        this.handler = handler;
    }

    @Override // app.location.TaskOp
    public final synchronized void setRequest(k4.i_2 connection) {
        k4.i_2 old = this.connection;
        // Setting the same connection again does nothing.
        if (old != connection) {
            old.a();
            this.connection = connection;
        }
    }

    @Override // app.location.TaskOp
    public final synchronized k4.i_2 getRequest() {
        return this.connection;
    }
}
