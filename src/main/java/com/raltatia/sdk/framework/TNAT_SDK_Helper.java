/*
 * Forwards one connection-changed event to the trigger data source from
 * AppServiceLocator.instance, which must be set up before this is called.
 */
package com.raltatia.sdk.framework;

import app.trigger.ConnectionChangeType;
import i8.AppServiceLocator;

public final class TNAT_SDK_Helper {

    /** The connection is no longer the one seen before: the connection-changed trigger source hears of it. */
    public static void handleNotSameConnection() {
        AppServiceLocator.instance.getConnectionChangedTriggerDataSource().report(ConnectionChangeType.CONNECTION_CHANGED);
    }

    private TNAT_SDK_Helper() { }
}
