/*
 * Holds the EditText it works on, exposed to Java as a field.
 */
package support

import android.widget.EditText

class EditTextHelper(@JvmField val view: EditText)
