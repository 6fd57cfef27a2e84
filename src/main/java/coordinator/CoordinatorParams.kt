package coordinator

import android.view.ViewGroup

class CoordinatorParams(source: ViewGroup.LayoutParams) : ViewGroup.MarginLayoutParams(source) {
    @JvmField
    var behavior: Any? = null
}
