/*
 * Static pass-throughs to platform calls: one reads the default data subscription id, and the
 * other asks an activity for drag-and-drop permissions for a drag event.
 */
package compat;

import android.app.Activity;
import android.telephony.SubscriptionManager;
import android.view.DragEvent;

public final class SystemCompat {
    public static int defaultDataSubId() {
        return SubscriptionManager.getDefaultDataSubscriptionId();
    }
    public static void requestDragPermission(Activity activity, DragEvent event) {
        activity.requestDragAndDropPermissions(event);
    }


}
