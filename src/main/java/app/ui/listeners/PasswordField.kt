package app.ui.listeners

import android.widget.EditText

// A screen with a password field whose visibility PasswordToggleListener mode 0 toggles.
interface PasswordField {

    // The password field, or null while the screen has none.
    val textField: EditText?

    // Updates the toggle icon to match whether the password shows.
    fun refreshIconState()
}
