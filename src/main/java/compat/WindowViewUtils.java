/*
 * Static helpers that make a window's status bar transparent and make a CardView clip its content
 * to its outline.
 */
package compat;

import android.graphics.Color;
import android.view.Window;

import androidx.cardview.widget.CardView;

public final class WindowViewUtils {

    public static void resetStatusBarColor(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void enableOutlineClip(CardView cardView) {
        cardView.setClipToOutline(true);
    }

}
