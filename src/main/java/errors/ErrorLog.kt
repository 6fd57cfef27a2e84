/*
 * Logs a message with its cause at error level, tagged ErrorLog.
 */
package errors

import android.util.Log

object ErrorLog {
    @JvmStatic
    fun raise(message: String, cause: Throwable) {
        Log.e("ErrorLog", message, cause)
    }
}
