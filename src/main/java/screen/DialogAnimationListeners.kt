/*
 * Three animation-end listeners each hold their dialog rather than its views and look up the
 * binding only when the animation finishes; the safe calls make each one a no-op when the binding
 * is null.
 */
package screen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

// The end of each dialog animation (also after a cancel) leaves its view in the final state. The
// binding is read then, and is null when the dialog's views are gone.

// The hidden action button leaves the layout.
class ActionButtonHideListener(val dialog: ScreenDialog) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        dialog.binding?.actionButton?.visibility = View.GONE
    }
}

// The flipped-in icon lies flat.
class FlipInListener(val dialog: ScreenDialog) : AnimatorListenerAdapter() {

    /**
     * Clears any rotation left when a cancel stops the flip partway.
     */
    override fun onAnimationEnd(animation: Animator) {
        dialog.binding?.flipView?.rotationX = 0f
    }
}

// The faded overlay leaves the layout.
class OverlayFadeListener(val dialog: ScreenDialog) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        dialog.binding?.overlay?.container?.visibility = View.GONE
    }
}
