/*
 * Margin layout params that also carry a child's CoordinatorLayout.Behavior, null until assigned.
 */
package coordinator

import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout

class CoordinatorParams(source: ViewGroup.LayoutParams) : ViewGroup.MarginLayoutParams(source) {
    @JvmField
    var behavior: CoordinatorLayout.Behavior? = null
}
