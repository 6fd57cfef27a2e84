package playback

import android.os.Handler

/**
 * The renderer's events go out on [handler], if any, to [listener], which hears the
 * surface that the first frame was rendered to and the time it was rendered at.
 */
class EventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: (Any?, Long) -> Unit)
