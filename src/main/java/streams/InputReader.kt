package streams

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset

class InputReader(@JvmField val stream: InputStream, @JvmField val charset: Charset) {
    @JvmField
    val buffer: ByteBuffer = ByteBuffer.allocate(BufferLimits.bufferSize)
}
