/*
 * Callback that ConnectionHolder hands a client, listener key, flag and task to.
 */
package app.location;

public interface SettingsRequestHandler {
    void handleRequest(LocationRequestClient locationRequestClient, k4.i_2.a_2 listenerKey, boolean isActive, h5.k_2 taskSource);
}
