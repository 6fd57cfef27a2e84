/*
 * Tests, under Robolectric, TaggedHolder's WebView and content roles: building a ContentInfo from
 * a ClipData and reading it back, the provider factory from WebViewGlue with FeatureSupport's
 * checks, and delivering page messages to a MessageHandler that replies. Provider objects are
 * dynamic proxies answered by InvocationHandler lambdas, and the glue's shared feature list is
 * swapped only within a block.
 */
package app.webkit.compat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.webkit.WebView
import org.chromium.support_lib_glue.SupportLibReflectionUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import webmessage.MessageHandler
import webmessage.ReplyPayload
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.Callable

@RunWith(RobolectricTestRunner::class)
class TaggedHolderWebTest {
    private val webView = WebView(RuntimeEnvironment.getApplication())

    /**
     * Makes a proxy handler that answers by method name and arguments, ignoring the proxy itself.
     */
    private fun handler(answer: (String, Array<Any?>?) -> Any?) = InvocationHandler { _, m, a -> answer(m.name, a) }

    /**
     * Runs block with the glue reporting only the given features, restoring the previous list even
     * if block throws, since the list is shared by every test.
     */
    private fun withFeatures(vararg features: String, block: () -> Unit) {
        val given = SupportLibReflectionUtil.features
        SupportLibReflectionUtil.features = arrayOf(*features)
        try { block() } finally { SupportLibReflectionUtil.features = given }
    }

    @Test
    fun contentInfoIsBuiltAndReadBack() {
        val clip = ClipData.newPlainText("label", "one").apply { addItem(ClipData.Item("two")) }
        val link = Uri.parse("https://example.com/a")
        // A holder of a clip and a source acts as the content builder.
        val builder = TaggedHolder(clip, ContentInfo.SOURCE_CLIPBOARD)
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        builder.setLinkUri(link)
        builder.setExtras(Bundle().apply { putString("k", "v") })
        val built = builder.build()
        // build returns a wrapper whose content is a TaggedHolder of kind 8 that reads the built
        // ContentInfo back.
        val info = built.content as TaggedHolder
        assertEquals(8, info.kind)
        // Both items survive: newPlainText gives one and addItem the second.
        assertEquals(2, info.getClip().itemCount)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.getSource())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.getFlags())
        assertEquals(link, info.getWrapped().linkUri)
        assertEquals("v", info.getWrapped().extras!!.getString("k"))
        // toString wraps the ContentInfo's own text in ContentInfoCompat{...}.
        assertEquals("ContentInfoCompat{${info.getWrapped()}}", built.toString())
    }

    @Test
    fun providerFactoryCastsAndFeatureSupportFollowsTheProvider() {
        // The factory is built once, on first access, through the glue's
        // createWebViewProviderFactory.
        val factory = WebViewGlue.factory
        // Objects the factory hands out come back as dynamic proxies of the boundary interfaces.
        assertTrue(Proxy.isProxyClass(factory.createWebView(webView).javaClass))
        assertTrue(Proxy.isProxyClass(factory.getStatics().javaClass))
        // The default feature list includes the array-buffer feature name.
        assertTrue(FeatureSupport.MESSAGE_PAYLOAD.isSupported())
        // Changing the list after the factory exists still changes the answer, so the features are
        // read again on each check.
        withFeatures("WEB_MESSAGE_LISTENER") { assertFalse(FeatureSupport.MESSAGE_PAYLOAD.isSupported()) }
    }

    @Test
    fun postedMessagesReachTheHandler() {
        val origin = Uri.parse("https://example.com")
        val replies = mutableListOf<Any?>()
        // The reply proxy runs the Callable handed to getOrCreatePeer, so a JsReplyPeer gets
        // created, and records the first argument of any other call, which is where postMessage's
        // text lands.
        val reply = handler { name, a ->
            if (name == "getOrCreatePeer") (a!![0] as Callable<*>).call() else replies.add(a!![0])
        }
        // Each port proxy answers every call with null.
        val port = handler { _, _ -> null }
        val received = mutableListOf<ReplyPayload>()
        val listener = TaggedHolder(object : MessageHandler {
            override fun onPostMessage(webView: WebView, payload: ReplyPayload, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: JsReplyPeer) {
                assertEquals(origin, sourceOrigin)
                assertTrue(isMainFrame)
                received += payload
                replyProxy.postMessage("got it")
            }
        }, 0)
        // Posts a message whose getPorts gives two ports, getData gives "plain", and any other
        // method gives a payload whose getType is type, getAsString "text" and anything else two
        // bytes.
        fun post(type: Int) = listener.onPostMessage(webView, handler { name, _ ->
            when (name) {
                "getPorts" -> arrayOf(port, port)
                "getData" -> "plain"
                else -> handler { n, _ -> if (n == "getType") type else if (n == "getAsString") "text" else byteArrayOf(1, 2) }
            }
        }, origin, true, reply)

        // Posts string, array-buffer and type-2 payloads, then an array-buffer payload with the
        // array-buffer feature off.
        post(0)
        post(1)
        post(2)
        withFeatures("WEB_MESSAGE_LISTENER") { post(1) }
        // Four posts yield three deliveries, in order: the payload's string, an array buffer with
        // no string, and getData's "plain".
        assertEquals(listOf("text", null, "plain"), received.map { it.data })
        assertArrayEquals(byteArrayOf(1, 2), received[1].arrayBuffer)
        assertEquals(listOf(false, true, false), received.map { it.arrayBuffer != null })
        // Every delivered payload keeps both ports, each wrapped as a TaggedHolder of kind 27.
        assertTrue(received.all { p -> p.ports.size == 2 && p.ports.all { it.kind == 27 } })
        // Each delivered message got exactly one reply through its peer.
        assertEquals(listOf("got it", "got it", "got it"), replies)
    }
}
