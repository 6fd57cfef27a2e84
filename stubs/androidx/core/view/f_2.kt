// Stand-in for an obfuscated androidx.core class that no registry serves under this name:
// the built content, around its e_2.
package androidx.core.view

class f_2(@JvmField val content: e_2) {
    override fun toString(): String = content.toString()
}
