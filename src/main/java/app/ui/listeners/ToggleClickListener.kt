/*
 * Mode 0 hands the click to a ToggleOwner. Any other mode sends SecondaryClick to a ScreenDialog's
 * view model. owner must match the type its mode expects.
 */
package app.ui.listeners

import android.view.View

import screen.ScreenDialog

import state.ScreenEvent

// mode selects which of the two click actions runs
class ToggleClickListener(
    val owner: Any,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> (owner as ToggleOwner).handleClick()
            else -> {
                val dialog = owner as ScreenDialog
                val viewModel = dialog.viewModel
                viewModel.send(ScreenEvent.SecondaryClick)
            }
        }
    }
}
