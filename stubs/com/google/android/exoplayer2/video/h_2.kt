// Stand-in for an obfuscated ExoPlayer class that no registry serves under this name:
// the helper that reports the default display.
package com.google.android.exoplayer2.video

interface h_2 {
    fun register(listener: com.google.android.exoplayer2.trackselection.h_2)

    fun unregister()
}
