package streams

/** The shared pool of released buffer arrays. */
class BufferPool {
    @JvmField
    var total = 0

    @JvmField
    val arrays = ArrayDeque<ByteArray>()

    companion object {
        @JvmField
        val instance = BufferPool()
    }
}
