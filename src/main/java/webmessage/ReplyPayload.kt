package webmessage

import app.webkit.compat.TaggedHolder

/** A message's data, a string or an array buffer, with the message's ports. */
class ReplyPayload private constructor(
    @JvmField val data: String?,
    @JvmField val arrayBuffer: ByteArray?,
    @JvmField val ports: Array<TaggedHolder>
) {
    constructor(data: String?, ports: Array<TaggedHolder>) : this(data, null, ports)

    constructor(arrayBuffer: ByteArray, ports: Array<TaggedHolder>) : this(null, arrayBuffer, ports)
}
