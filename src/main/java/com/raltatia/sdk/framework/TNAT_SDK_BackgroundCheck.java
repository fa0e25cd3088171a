/*
 * Asks the platform for this process's own importance. A larger importance value means less
 * important, so a process that is only perceptible, serving or cached counts as background.
 */
package com.raltatia.sdk.framework;

import android.app.ActivityManager;

public final class TNAT_SDK_BackgroundCheck {

    /**
     * True when no part of the app is visible to the user: the process ranks below
     * IMPORTANCE_VISIBLE.
     */
    public static boolean isBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    private TNAT_SDK_BackgroundCheck() { }
}
