/*
 * Static wrapper that returns the platform's default SMS subscription id unchanged.
 */
package compat;

import android.telephony.SubscriptionManager;

public final class DefaultSmsSubHelper {

    public static int defaultSmsSubId() {

        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

}
