// Stand-in for an obfuscated ExoPlayer class that no registry serves under this name:
// the listener of the default display.
package com.google.android.exoplayer2.trackselection

import android.view.Display

fun interface h_2 {
    fun onDefaultDisplayChanged(display: Display?)
}
