package screen

import android.view.View

// The views of a screen dialog that its action animates.
class ScreenDialogBinding(
    val actionButton: View,
    val flipView: View,
    val overlay: OverlayBinding
)

// The overlay of a screen dialog.
class OverlayBinding(val container: View)
