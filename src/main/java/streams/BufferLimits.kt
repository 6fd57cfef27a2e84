/*
 * Sizes in bytes: each read buffer 8192, the pool's total limit 65536.
 */
package streams

object BufferLimits {
    const val maxTotal = 65536
    const val bufferSize = 8192
}
