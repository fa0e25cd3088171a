/*
 * ScreenViewModel.send carries these, and its firstClickHandled flag decides between FirstClick
 * and RepeatClick.
 */
package state

// The clicks a screen dialog's view model hands on to its screen.
enum class ScreenEvent {
    FirstClick,
    RepeatClick,
    SecondaryClick
}
