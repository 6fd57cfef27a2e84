/*
 * Builds the program's ProviderFactory once, on first use, from the provider's glue class.
 */
package app.webkit.compat

import android.webkit.WebView
import boundary.ProxyFactory
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import java.lang.reflect.InvocationHandler

/** The program's connection to the installed WebView provider. */
object WebViewGlue {
    val factory: ProviderFactory by lazy {
        // Falls back to this program's own class loader when WebView reports no provider loader.
        val loader = WebView.getWebViewClassLoader() ?: WebViewGlue::class.java.classLoader
        val raw = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader)
            .getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
        // Casts the raw handler to the factory boundary interface and wraps it in a TaggedHolder
        // of kind 26.
        TaggedHolder(ProxyFactory.castTo(WebViewProviderFactoryBoundaryInterface::class.java, raw), 26)
    }
}
