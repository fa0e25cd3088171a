/*
 * Two static pass-throughs: one returns an Icon's URI, and the other reports whether a
 * subscription uses an embedded SIM.
 */
package compat;

import android.graphics.drawable.Icon;
import android.net.Uri;
import android.telephony.SubscriptionInfo;

public final class IconSimUtils {

    public static Uri iconUri(Icon icon) {
        return icon.getUri();
    }

    public static boolean isEmbeddedSim(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.isEmbedded();
    }

}
