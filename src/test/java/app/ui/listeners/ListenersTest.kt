/*
 * Tests click listeners that take an owner and an int that chooses their behaviour. With 0 the
 * owner is a plain interface, faked by Owner for LongRunningPipeline, PasswordField and
 * ToggleOwner at once. With 1 the owner is a ScreenDialog backed by a ScreenViewModel, faked by
 * Model, which records the events it is sent and counts actions. Views are plain Robolectric
 * views, attached to an activity only where animation matters.
 */
package app.ui.listeners

import android.app.Activity
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import screen.OverlayBinding
import screen.ScreenDialog
import screen.ScreenDialogBinding
import state.ScreenEvent
import state.ScreenViewModel
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ListenersTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Records every ScreenEvent it is sent and counts runAction calls. The listeners read and set
     * firstClickHandled.
     */
    private class Model : ScreenViewModel {
        override var firstClickHandled = false
        val events = ArrayList<ScreenEvent>()
        var actions = 0
        override fun send(event: ScreenEvent) { events.add(event) }
        override suspend fun runAction() { actions++ }
    }

    /**
     * editText is used by the clear action and textField by the password toggle; passing null
     * stands for a missing field.
     */
    private class Owner(override val editText: EditText?, override val textField: EditText?) :
        LongRunningPipeline, PasswordField, ToggleOwner {
        var refreshes = 0
        var clicks = 0
        override fun refreshIconState() { refreshes++ }
        override fun handleClick() { clicks++ }
    }

    @Test
    fun clearsTextAndRefreshesIconOnlyWithAField() {
        val field = EditText(context).apply { setText("abc") }
        val owner = Owner(field, null)
        // In mode 0 the clicked view is not used, so null is enough.
        ClickActionListener(owner, 0).onClick(null)
        assertEquals("", field.text.toString())
        assertEquals(1, owner.refreshes)

        val empty = Owner(null, null)
        ClickActionListener(empty, 0).onClick(null)
        // With no field there is nothing to clear, and the icon is not refreshed.
        assertEquals(0, empty.refreshes)
    }

    @Test
    fun dialogActionLaunchesJobAndAnimatesViews() {
        val model = Model()
        val dialog = ScreenDialog(model)
        val button = View(context)
        // The icon starts INVISIBLE so that the click's change to VISIBLE can be seen.
        val icon = View(context).apply { visibility = View.INVISIBLE }
        val overlay = View(context)
        dialog.binding = ScreenDialogBinding(button, icon, OverlayBinding(overlay))
        // Views animate only once attached to a window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(context).apply { addView(button); addView(icon); addView(overlay) })

        // The click disables the button, runs the model's action once and shows the icon, all
        // before any animation runs.
        ClickActionListener(dialog, 1).onClick(button)
        assertFalse(button.isEnabled)
        assertEquals(1, model.actions)
        assertEquals(View.VISIBLE, icon.visibility)

        // 500 ms of main-looper time lets the animations finish: the button and overlay end GONE
        // and the icon's rotation returns to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, button.visibility)
        assertEquals(0f, icon.rotationX, 0f)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun failedDialogJobGoesToTheScopesHandler() {
        // Delegates to a Model except for runAction, which throws.
        val dialog = ScreenDialog(object : ScreenViewModel by Model() {
            override suspend fun runAction() = error("job failed")
        })
        dialog.binding = ScreenDialogBinding(View(context), View(context), OverlayBinding(View(context)))
        // The click goes on past the failure.
        ClickActionListener(dialog, 1).onClick(null)
        // flipView is the binding's second view, and it is shown even though the job failed.
        assertEquals(View.VISIBLE, dialog.binding!!.flipView.visibility)
    }

    @Test
    fun passwordToggleKeepsCursorAndSendsFirstThenRepeatClick() {
        val field = EditText(context).apply {
            setText("secret")
            transformationMethod = PasswordTransformationMethod.getInstance()
            // The cursor sits at 3, so the test can check that each toggle restores it.
            setSelection(3)
        }
        val owner = Owner(null, field)
        val toggle = PasswordToggleListener(owner, 0)
        toggle.onClick(null)
        // The first toggle removes the transformation and shows plain text; the second restores
        // password masking.
        assertNull(field.transformationMethod)
        assertEquals(3, field.selectionEnd)
        toggle.onClick(null)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        assertEquals(3, field.selectionEnd)
        // Each toggle refreshes the owner's icon once.
        assertEquals(2, owner.refreshes)

        val model = Model()
        val clicks = PasswordToggleListener(ScreenDialog(model), 1)
        clicks.onClick(null)
        clicks.onClick(null)
        assertTrue(model.firstClickHandled)
        // The first click sends FirstClick and sets firstClickHandled; every later click sends
        // RepeatClick.
        assertEquals(listOf(ScreenEvent.FirstClick, ScreenEvent.RepeatClick), model.events)
    }

    @Test
    fun toggleClickHandlesOrSendsSecondaryClick() {
        val owner = Owner(null, null)
        // Mode 0 passes the click to the owner's handleClick.
        ToggleClickListener(owner, 0).onClick(null)
        assertEquals(1, owner.clicks)

        val model = Model()
        // Mode 1 sends SecondaryClick to the dialog's model instead.
        ToggleClickListener(ScreenDialog(model), 1).onClick(null)
        assertEquals(listOf(ScreenEvent.SecondaryClick), model.events)
    }
}
