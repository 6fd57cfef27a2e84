/*
 * Decodes size bytes of ID3 data with a fresh Id3Decoder that keeps only the frames the filter
 * accepts.
 */
package id3

import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.id3.Id3Decoder

class Id3TagDecoder(private val filter: FrameFilter) {
    fun decode(size: Int, data: ByteArray): Metadata? = Id3Decoder(filter).decode(data, size)
}
