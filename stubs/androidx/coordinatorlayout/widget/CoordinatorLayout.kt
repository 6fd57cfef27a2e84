// Plain stand-in for androidx's CoordinatorLayout, whose served version keeps private the fields
// that this code uses: it keeps the window insets given to it and lays out nothing itself.
package androidx.coordinatorlayout.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import app.webkit.compat.TaggedHolder
import coordinator.CoordinatorParams

class CoordinatorLayout(context: Context) : ViewGroup(context) {
    /** The last window insets applied. */
    @JvmField
    var lastInsets: WindowInsetsCompat? = null

    /** Whether those insets have a top inset, behind which the status bar background is drawn. */
    @JvmField
    var drawStatusBarBackground = false

    init {
        val listener = TaggedHolder(this, 2)
        setOnApplyWindowInsetsListener { view, insets ->
            listener.onApplyWindowInsets(view, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets()!!
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        CoordinatorParams(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

    override fun generateLayoutParams(p: LayoutParams): LayoutParams = CoordinatorParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is CoordinatorParams

    /** What a child's layout params attach to it; this one leaves the window insets as they are. */
    open class Behavior {
        open fun onApplyWindowInsets(parent: CoordinatorLayout, child: View, insets: WindowInsetsCompat): WindowInsetsCompat =
            insets
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
