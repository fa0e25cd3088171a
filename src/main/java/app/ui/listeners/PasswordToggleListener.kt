/*
 * Runs one of two click actions, chosen by mode. Mode 0 switches a PasswordField between masked
 * and plain text and keeps the cursor in place. Any other mode sends FirstClick to the dialog's
 * view model on the first click and RepeatClick on later ones, tracked by the model's
 * firstClickHandled flag.
 */
package app.ui.listeners

import android.text.method.PasswordTransformationMethod
import android.view.View

import screen.ScreenDialog

import state.ScreenEvent

// mode selects which of the two click actions runs
class PasswordToggleListener(
    val owner: Any,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val field = owner as PasswordField
                val editText = field.textField
                editText?.let { et ->
                    val cursorPosition = et.selectionEnd
                    if (
                        field.textField?.transformationMethod is PasswordTransformationMethod
                    ) {
                        field.textField!!.transformationMethod = null
                    } else {
                        field.textField!!.transformationMethod = PasswordTransformationMethod.getInstance()
                    }


                    // selectionEnd is -1 when the field has no selection, and then nothing is
                    // restored.
                    if (cursorPosition >= 0) {
                        field.textField!!.setSelection(cursorPosition)
                    }

                    field.refreshIconState()
                }
            }
            else -> {
                val dialog = owner as ScreenDialog
                val viewModel = dialog.viewModel
                java.lang.Boolean.valueOf(viewModel.firstClickHandled).let { state ->
                    if (state) {
                        viewModel.send(ScreenEvent.RepeatClick)
                    } else {
                        // The flag is set before sending, so every later click goes to the
                        // RepeatClick branch.
                        viewModel.firstClickHandled = true
                        viewModel.send(ScreenEvent.FirstClick)
                    }
                }
            }
        }
    }
}
