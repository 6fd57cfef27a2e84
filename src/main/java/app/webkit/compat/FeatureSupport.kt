/*
 * Checks whether the installed provider's factory lists a constant's feature name.
 */
package app.webkit.compat

enum class FeatureSupport(private val feature: String) {
    MESSAGE_PAYLOAD("WEB_MESSAGE_ARRAY_BUFFER");

    fun isSupported(): Boolean = feature in WebViewGlue.factory.getFactoryFeatures()
}
