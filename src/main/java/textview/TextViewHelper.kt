/*
 * Holds the TextView it works on, exposed to Java as a field.
 */
package textview

import android.widget.TextView

class TextViewHelper(@JvmField val view: TextView)
