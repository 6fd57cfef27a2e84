// Stand-in for an obfuscated androidx.core class that no registry serves under this name:
// the Runnable that shows the soft keyboard for a view.
package androidx.core.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class z_2(private val view: View, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }
}
