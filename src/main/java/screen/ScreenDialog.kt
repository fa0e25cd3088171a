/*
 * Pairs a dialog's view model with its optional view binding.
 */
package screen

import state.ScreenViewModel

// A dialog screen: its view model and, while its views exist, their binding.
open class ScreenDialog(val viewModel: ScreenViewModel) {

    var binding: ScreenDialogBinding? = null
}
