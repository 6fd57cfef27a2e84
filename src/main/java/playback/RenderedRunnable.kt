package playback

/** Tells the dispatcher's listener that the first frame was rendered to [surface]. */
class RenderedRunnable(
    private val dispatcher: EventDispatcher,
    private val surface: Any?,
    private val renderTimeMs: Long,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        dispatcher.listener(surface, renderTimeMs)
    }
}
