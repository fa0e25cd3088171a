/*
 * Declares the single callback that a toggle's click is sent to.
 */
package app.ui.listeners

// A screen that handles its toggle's click itself (ToggleClickListener mode 0).
interface ToggleOwner {

    fun handleClick()
}
