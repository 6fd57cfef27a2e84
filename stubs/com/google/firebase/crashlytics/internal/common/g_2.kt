// Stand-in for an obfuscated class that no registry serves under this name: the Callable that
// a reply proxy runs once to create its peer.
package com.google.firebase.crashlytics.internal.common

import app.webkit.compat.JsReplyPeer
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import java.util.concurrent.Callable

class g_2(private val value: Any?, @JvmField val kind: Int) : Callable<Any> {
    override fun call(): Any = JsReplyPeer(value as JsReplyProxyBoundaryInterface)
}
