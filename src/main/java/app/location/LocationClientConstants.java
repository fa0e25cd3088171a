/*
 * Holds the client key constant and unregisters listeners of one LocationRequestClient.
 */
package app.location;

/**
 * CLIENT_KEY is the key LocationRequestClient is found under. An instance is the location API of
 * one client, which unregisters listeners by key (c).
 */
public final class LocationClientConstants {
    public static final j4.a_2.f_2 CLIENT_KEY = new j4.a_2.f_2();
    public final LocationRequestClient client;

    public LocationClientConstants(LocationRequestClient client) {
        this.client = client;
    }

    /**
     * Runs the unregister call of the listener registered under key: the ConnectionHolder that owns
     * its transport. A key with no registration does nothing. methodKey names the caller.
     */
    public final void c(k4.i_2.a_2 key, int methodKey) {
        Object transport;
        // Locks the same map LocationRequestClient locks, and only for the lookup; the owner call
        // runs outside the lock.
        synchronized (this.client.listenerMap) {
            transport = this.client.listenerMap.get(key);
        }
        // Only a StopCallbackTask entry is acted on; a ConnectionStartCallback or a missing key
        // falls through, and the entry stays in the map either way.
        if (transport instanceof StopCallbackTask) {
            ((k4.o_2) ((StopCallbackTask) transport).owner).d(this.client, new h5.k_2<>());
        }
    }
}
