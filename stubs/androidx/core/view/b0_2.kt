// Stand-in for an obfuscated androidx.core class that no registry serves under this name:
// the soft keyboard controller of a view from API 30 on.
package androidx.core.view

import android.view.View
import app.webkit.compat.TaggedHolder

class b0_2(view: View, kind: Int) : TaggedHolder(view, kind) {
    @JvmField
    var view: View? = null
}
