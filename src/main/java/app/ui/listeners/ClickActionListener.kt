/*
 * Runs one of two click actions, chosen by mode. Mode 0 clears a LongRunningPipeline's text field
 * and refreshes its icon. Any other mode disables a ScreenDialog's action button, starts a
 * ViewModelJob in the view model's scope and starts three animations, each reporting to a listener
 * that holds the dialog. owner must have the type its mode expects, or the cast throws
 * ClassCastException.
 */
package app.ui.listeners

import android.view.View

import coroutines.JobLauncher

import lifecycle.ViewModelScopes

import screen.ActionButtonHideListener
import screen.FlipInListener
import screen.OverlayFadeListener
import screen.ScreenDialog

import state.ViewModelJob

// mode selects which of the two click actions runs
class ClickActionListener(
    val owner: Any,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val pipeline = owner as LongRunningPipeline
                // A null editText skips both the clear and the icon refresh.
                pipeline.editText?.let { input ->
                    input.text?.clear()
                    pipeline.refreshIconState()
                }
            }
            else -> {
                val dialog = owner as ScreenDialog
                // The button is disabled before the job launches, so a second tap cannot run this
                // branch again while the animations play.
                dialog.binding!!.actionButton.isEnabled = false

                val viewModel = dialog.viewModel
                JobLauncher.launch(ViewModelScopes.scopeOf(viewModel), ViewModelJob(viewModel, null))

                // Shrinks and fades the button to nothing over 400 ms, twice as long as the other
                // two animations.
                dialog.binding!!.actionButton
                    .animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(400)
                    .setListener(ActionButtonHideListener(dialog))

                val icon = dialog.binding!!.flipView
                icon.visibility = View.VISIBLE
                // At -90 degrees on the X axis the icon is edge-on and invisible, so rotating it
                // to 0 over 200 ms flips it into view.
                icon.rotationX = -90f
                icon
                    .animate()
                    .rotationX(0f)
                    .setDuration(200)
                    .setListener(FlipInListener(dialog))

                dialog.binding!!.overlay
                    .container
                    .animate()
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(OverlayFadeListener(dialog))
            }
        }
    }
}
