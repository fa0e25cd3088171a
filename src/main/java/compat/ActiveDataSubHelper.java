/*
 * Static wrapper that returns the platform's active data subscription id unchanged.
 */
package compat;

import android.telephony.SubscriptionManager;

public final class ActiveDataSubHelper {
    public static int activeDataSubId() {
        return SubscriptionManager.getActiveDataSubscriptionId();
    }
}
