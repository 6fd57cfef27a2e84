/*
 * Wraps the throwable from a failed operation as a result value.
 */
package result

class FailedResult(@JvmField val exception: Throwable)
