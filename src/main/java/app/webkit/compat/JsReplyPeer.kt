package app.webkit.compat

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface

/** Answers the page that posted a message. */
class JsReplyPeer(private val boundary: JsReplyProxyBoundaryInterface) {
    fun postMessage(message: String) {
        boundary.postMessage(message)
    }
}
