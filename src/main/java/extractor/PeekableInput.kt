package extractor

/** The start of a media stream, read ahead without being consumed. */
interface PeekableInput {
    /** Throws EOFException past the end of the input. */
    fun peekFully(target: ByteArray, offset: Int, length: Int)

    fun advancePeekPosition(length: Int)

    fun resetPeekPosition()
}
