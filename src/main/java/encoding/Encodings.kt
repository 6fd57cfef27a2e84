/*
 * Holds UTF-8 as the charset the program treats as default.
 */
package encoding

import java.nio.charset.Charset

object Encodings {
    @JvmField
    val defaultCharset: Charset = Charsets.UTF_8
}
