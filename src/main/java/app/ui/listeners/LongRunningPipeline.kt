package app.ui.listeners

import android.widget.EditText

// A screen with a clearable text field, as ClickActionListener mode 0 uses it.
interface LongRunningPipeline {

    // The field to clear, or null while the screen has none.
    val editText: EditText?

    // Updates the field's icon to match its text.
    fun refreshIconState()
}
