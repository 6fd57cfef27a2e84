// Plain stand-in for the installed WebView provider's glue, a host that isn't here: its factory
// lists [features] and answers every other call with a plain InvocationHandler.
package org.chromium.support_lib_glue

import java.lang.reflect.InvocationHandler

object SupportLibReflectionUtil {
    /** The provider's features; code may change them. */
    @JvmField
    var features = arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")

    @JvmStatic
    fun createWebViewProviderFactory(): InvocationHandler = InvocationHandler { _, method, _ ->
        if (method.name == "getSupportedFeatures") features else InvocationHandler { _, _, _ -> null }
    }
}
