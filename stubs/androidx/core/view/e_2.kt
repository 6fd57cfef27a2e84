// Stand-in for an obfuscated androidx.core class that no registry serves under this name:
// a view's received content.
package androidx.core.view

import android.content.ClipData
import android.view.ContentInfo

interface e_2 {
    fun getWrapped(): ContentInfo

    fun getClip(): ClipData

    fun getSource(): Int

    fun getFlags(): Int
}
