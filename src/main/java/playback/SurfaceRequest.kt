package playback

import androidx.media3.common.Format

/** The error that a video sink reports, with the [format] that it was rendering. */
class SurfaceRequest(cause: Throwable?, @JvmField val format: Format?) : Exception(cause)
