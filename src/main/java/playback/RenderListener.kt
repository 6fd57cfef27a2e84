package playback

/** The video renderer's callbacks. */
interface RenderListener {
    fun notifyFirstFrameRendered()

    fun setPlayerState(state: SurfaceRequest)

    fun onRendererReset()
}
