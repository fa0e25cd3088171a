/*
 * Static wrapper that returns the card id the platform reports for a subscription.
 */
package compat;

import android.telephony.SubscriptionInfo;

public final class SimCardIndexHelper {
    public static int cardIndexOf(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.getCardId();
    }
}
