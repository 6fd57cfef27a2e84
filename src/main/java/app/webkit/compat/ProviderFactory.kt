/*
 * Describes what the installed WebView provider's factory hands out: a provider for a given
 * WebView, the profile store, statics and a converter, each typed as a Chromium boundary
 * interface.
 */
package app.webkit.compat

import android.webkit.WebView
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/** The installed WebView provider's factory. */
interface ProviderFactory {
    fun createWebView(webView: WebView): WebViewProviderBoundaryInterface

    fun getProfileStore(): ProfileStoreBoundaryInterface

    fun getStatics(): StaticsBoundaryInterface

    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface

    /**
     * FeatureSupport checks its constants' names against this array on every call.
     */
    fun getFactoryFeatures(): Array<String>
}
