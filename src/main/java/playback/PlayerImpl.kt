/*
 * Holds the video renderer state its callbacks change: the target surface, whether the first frame
 * was rendered, a pending error and two dropped-buffer counts. createError builds a
 * PlaybackException naming the format and recoverability, with the cause and code;
 * updateDroppedCounters adds each count to its total.
 */
package playback

import androidx.media3.common.Format
import androidx.media3.common.PlaybackException

/** The video renderer's state that its callbacks touch. */
class PlayerImpl(@JvmField val eventDispatcher: EventDispatcher) {
    @JvmField
    var surface: Any? = null

    @JvmField
    var renderedFirstFrame = false

    @JvmField
    var pendingError: PlaybackException? = null

    @JvmField
    var droppedInputBufferCount = 0

    @JvmField
    var droppedDecoderBufferCount = 0

    fun createError(cause: Throwable, format: Format?, isRecoverable: Boolean, errorCode: Int): PlaybackException =
        PlaybackException("Renderer error, format=$format, recoverable=$isRecoverable", cause, errorCode)

    fun updateDroppedCounters(droppedInputCount: Int, droppedDecoderCount: Int) {
        droppedInputBufferCount += droppedInputCount
        droppedDecoderBufferCount += droppedDecoderCount
    }
}
