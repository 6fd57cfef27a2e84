package playback

/** The video renderer's callbacks. */
interface RenderListener {
    fun notifyFirstFrameRendered()

    fun onError(error: SurfaceRequest)

    fun onFrameDropped()
}
