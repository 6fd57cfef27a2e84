/*
 * Tests, under Robolectric with a resumed Activity, the view-side roles of TaggedHolder: applying
 * window insets for CoordinatorLayout, showing and hiding the soft keyboard for an editor, and the
 * video renderer callbacks that update a PlayerImpl and report the default display. The main
 * looper is paused, so tests idle it before checking anything posted to it.
 */
package app.webkit.compat

import android.app.Activity
import android.content.Context
import android.graphics.Insets
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.b0_2
import coordinator.CoordinatorParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playback.EventDispatcher
import playback.PlayerImpl
import playback.SurfaceRequest

@RunWith(RobolectricTestRunner::class)
class TaggedHolderViewTest {
    /**
     * setup() takes the activity through create, start and resume, so views set as its content
     * have a live window.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Window insets with only a top system window inset of the given size.
     */
    private fun insets(top: Int) = WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build()

    @Test
    fun coordinatorLayoutKeepsItsWindowInsets() {
        val layout = CoordinatorLayout(activity)
        layout.addView(View(activity))
        activity.setContentView(layout)
        // addView without params goes through generateDefaultLayoutParams, which makes
        // CoordinatorParams.
        assertTrue(layout.getChildAt(0).layoutParams is CoordinatorParams)

        // A top inset of 24 is kept and turns on the status bar background, so the layout must
        // draw.
        layout.dispatchApplyWindowInsets(insets(24))
        assertEquals(24, layout.lastInsets!!.systemWindowInsetTop)
        assertTrue(layout.drawStatusBarBackground)
        assertFalse(layout.willNotDraw())

        // A zero top inset turns the background off and lets the layout skip drawing again.
        layout.dispatchApplyWindowInsets(insets(0))
        assertEquals(0, layout.lastInsets!!.systemWindowInsetTop)
        assertFalse(layout.drawStatusBarBackground)
        assertTrue(layout.willNotDraw())

        val given = mutableListOf<Int>()
        // Adds two children that fit system windows, at indexes 1 and 2 after the plain view, each
        // with a Behavior that records the top inset it is given and consumes the insets.
        for (i in 0..1) {
            layout.addView(View(activity).apply { fitsSystemWindows = true })
            (layout.getChildAt(i + 1).layoutParams as CoordinatorParams).behavior = object : CoordinatorLayout.Behavior() {
                override fun onApplyWindowInsets(parent: CoordinatorLayout, child: View, insets: WindowInsetsCompat) =
                    insets.also { given += it.systemWindowInsetTop }.consumeSystemWindowInsets()
            }
        }
        layout.dispatchApplyWindowInsets(insets(12))
        // Only the first behavior ran: once it consumed the insets, the second child was not
        // offered them.
        assertEquals(listOf(12), given)
    }

    @Test
    fun softKeyboardIsShownAndHidden() {
        val editor = EditText(activity)
        activity.setContentView(editor)
        controller.windowFocusChanged(true)
        // A one-argument holder of a View has as its value a keyboard controller, itself a
        // TaggedHolder, of class b0_2.
        val keyboard = TaggedHolder(editor as View).value as TaggedHolder
        assertTrue(keyboard is b0_2)
        val imm = shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)

        // Visibility is checked after idling, so anything the focus request posted has run.
        keyboard.requestEditorFocus()
        idle()
        assertTrue(editor.hasFocus())
        assertTrue(imm.isSoftInputVisible)
        // Hiding takes effect without idling.
        keyboard.hideKeyboard()
        assertFalse(imm.isSoftInputVisible)

        // A holder around a number rather than a view: both calls must return without throwing.
        val notAView = TaggedHolder(0)
        notAView.requestEditorFocus()
        notAView.hideKeyboard()
    }

    @Test
    fun videoRenderCallbacksReachThePlayer() {
        var heard: Pair<Any?, Long>? = null
        // The dispatcher's handler is on the main looper; its listener records the surface and
        // render time it hears.
        val player = PlayerImpl(EventDispatcher(Handler(Looper.getMainLooper())) { surface, time -> heard = surface to time })
        val renderer = TaggedHolder(player, 0)

        // With no surface set the first-frame notice throws, and after idling nothing was heard
        // and the flag stays false.
        assertThrows(IllegalStateException::class.java) { renderer.notifyFirstFrameRendered() }
        idle()
        assertNull(heard)
        assertFalse(player.renderedFirstFrame)

        player.surface = "surface"
        renderer.notifyFirstFrameRendered()
        idle()
        // Robolectric's paused clock does not move while idling, so the time heard equals
        // elapsedRealtime read now.
        assertEquals("surface" to SystemClock.elapsedRealtime(), heard)
        assertTrue(player.renderedFirstFrame)

        val error = SurfaceRequest(RuntimeException("sink"), null)
        // A sink error becomes the pending PlaybackException with code 7001, keeping that same
        // error as its cause.
        renderer.onError(error)
        assertEquals(7001, player.pendingError!!.errorCode)
        assertSame(error, player.pendingError!!.cause)

        // One dropped frame counts one dropped decoder buffer.
        renderer.onFrameDropped()
        assertEquals(1, player.droppedDecoderBufferCount)

        var display: Display? = null
        // A kind-0 holder around the WindowManager calls the registered listener with the default
        // display during register itself, with no idling.
        TaggedHolder(activity.getSystemService(WindowManager::class.java), 0).register { display = it }
        assertEquals(Display.DEFAULT_DISPLAY, display!!.displayId)
    }
}
