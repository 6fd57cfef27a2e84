package id3

import androidx.media3.extractor.metadata.id3.Id3Decoder

/** Which ID3 frames to decode. */
fun interface FrameFilter : Id3Decoder.FramePredicate
