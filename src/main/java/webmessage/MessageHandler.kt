package webmessage

import android.net.Uri
import android.webkit.WebView
import app.webkit.compat.JsReplyPeer

/** The app's handler of messages that a page posts. */
interface MessageHandler {
    fun onPostMessage(webView: WebView, payload: ReplyPayload, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: JsReplyPeer)
}
