/*
 * A suspend function value around a view model: invoking the job suspends until runAction returns,
 * and invoke never touches completion.
 */
package state

import kotlin.coroutines.Continuation

// The job a dialog's action button launches: it runs the view model's action. [completion] is
// null for a job handed to a launcher, which gives the coroutine its own.
class ViewModelJob(
    val viewModel: ScreenViewModel,
    val completion: Continuation<Unit>?
) : suspend () -> Unit {

    override suspend fun invoke() {
        viewModel.runAction()
    }
}
