package state

// The view model of a screen dialog: the clicks it hands on and the job its action button starts.
interface ScreenViewModel {

    // False until the first tap on the dialog's toggle, so that later taps send RepeatClick.
    var firstClickHandled: Boolean

    // Hands [event] on to the screen.
    fun send(event: ScreenEvent)

    // The work the dialog's action button starts.
    suspend fun runAction()
}
