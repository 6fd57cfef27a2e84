// Stand-in for an obfuscated androidx.core class that no registry serves under this name:
// the builder of a view's received content.
package androidx.core.view

import android.net.Uri
import android.os.Bundle

interface c_2 {
    fun build(): f_2

    fun setLinkUri(uri: Uri?)

    fun setFlags(flags: Int)

    fun setExtras(extras: Bundle?)
}
