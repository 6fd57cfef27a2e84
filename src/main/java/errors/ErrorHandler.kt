/*
 * Logs any throwable at error level under the ErrorHandler tag.
 */
package errors

import android.util.Log

object ErrorHandler {
    @JvmStatic
    fun handle(e: Throwable) {
        Log.e("ErrorHandler", e.toString(), e)
    }
}
