/*
 * Pairs an input stream and charset with its own array-backed ByteBuffer of 8192 bytes.
 */
package streams

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset

class InputReader(private val stream: InputStream, private val charset: Charset) {
    @JvmField
    val buffer: ByteBuffer = ByteBuffer.allocate(BufferLimits.bufferSize)
}
