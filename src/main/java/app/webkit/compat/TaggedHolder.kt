/*
 * Keeps one object in `value` and lets `kind` decide what that object is, so one class can stand
 * in for many small callbacks, factories and wrappers. The constructors fill `value` either from
 * `kind` or from a typed argument. Each method then casts `value` to the type it needs:
 * content-info building, WebView provider forwarding, player callbacks, window insets, migrations,
 * a lock-free state cell, task completion, web messages, ID3 peeking and keyboard focus. A holder
 * must be built with the kind or object its caller's methods expect, because a mismatched `as`
 * cast throws ClassCastException.
 */
package app.webkit.compat

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.b0_2
import androidx.core.view.c_2
import androidx.core.view.e_2
import androidx.core.view.f_2
import androidx.core.view.z_2
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.metadata.id3.Id3Decoder
import boundary.ProxyFactory
import checks.ErrorReporter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.JsonIOException
import contentinfo.ClipDataHelper
import coordinator.CoordinatorParams
import coroutines.TaskContinuation
import encoding.Encodings
import errors.ErrorHandler
import errors.ErrorLog
import extractor.PeekableInput
import flow.LazyFactory
import flow.LazyValue
import id3.FrameFilter
import id3.Id3TagDecoder
import migration.SchemaMigration
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface.WebMessagePayloadType
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import playback.PlayerImpl
import playback.RenderListener
import playback.RenderedRunnable
import playback.SurfaceRequest
import reflection.ObjectFactory
import result.FailedResult
import state.EmptyState
import state.FailedState
import state.RankedState
import state.StateValue
import state.ValueHolder
import streams.BufferLimits
import streams.BufferPool
import streams.InputReader
import support.EditTextHelper
import textview.TextViewHelper
import webmessage.MessageHandler
import webmessage.MessageSource
import webmessage.ReplyPayload
import java.io.EOFException
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumSet
import java.util.LinkedHashMap
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds a single [value] whose meaning depends on [kind]; each kind serves one of the
 * implemented interfaces.
 */
open class TaggedHolder : WebMessageListenerBoundaryInterface, OnApplyWindowInsetsListener,
    ObjectFactory, c_2, e_2, OnCompleteListener<Any>, RenderListener,
    com.google.android.exoplayer2.video.h_2, MessageSource, ProviderFactory {

    /**
     * Fixed at construction; it picks the default `value` in the one-argument constructor and the
     * branch taken by `construct` and `toString`.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped on purpose: every method casts it, so only the methods matching what was stored here
     * will work; `requestEditorFocus` and `hideKeyboard` use a safe cast and return quietly on a
     * mismatch.
     */
    @JvmField
    var value: Any? = null

    /**
     * Kinds 3, 11, 12, 18 and 24 get their own container and any other kind falls back to
     * AtomicInteger(0); for example kind 11 gives the map `addMigrations` fills, and kind 18 gives
     * the scratch buffer `readId3Metadata` needs.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.value = when (kind) {
            // Starts at EmptyState, the state `updateValue` will overwrite unconditionally.
            3    -> LazyFactory.create(EmptyState)
            11   -> LinkedHashMap<Any, Any>()
            12   -> CopyOnWriteArrayList<Any>()
            // Sized to exactly one ID3 header so each loop step in `readId3Metadata` can peek a
            // header into it.
            18   -> ParsableByteArray(Id3Decoder.ID3_HEADER_LENGTH)
            24   -> ConcurrentHashMap<Any, Any>(16)
            else -> AtomicInteger(0)
        }
    }

    /**
     * The caller picks a kind matching the methods it will call, because no check ties the two
     * together.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    /**
     * Leaves `value` null and ignores `withParent`; the creator must assign `value` before use, as
     * `onPostMessage` does for ports.
     */
    constructor(kind: Int, withParent: Boolean) {
        this.kind = kind
    }

    constructor(initialValue: Boolean) {
        this.kind = 17
        this.value = AtomicBoolean(initialValue)
    }

    /**
     * The view is kept either way: on API 30 and up it is set on the new b0_2, and below that it
     * sits inside the kind 9 holder.
     */
    constructor(view: View) {
        this.kind = 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            value = b0_2(view, 9).also { it.view = view }
        } else {
            // before API 30 the keyboard is driven through a kind 9 holder of the view
            value = TaggedHolder(view, 9)
        }
    }

    constructor(view: TextView) {
        this.kind = 21
        value = TextViewHelper(view)
    }

    constructor(view: EditText) {
        this.kind = 20
        value = EditTextHelper(view)
    }

    /**
     * Kind 25; `releaseByteArray` later hands this reader's buffer back to the shared pool.
     */
    constructor(inputStream: InputStream) {
        this.kind = 25
        value = InputReader(inputStream, Encodings.defaultCharset)
    }

    /**
     * Kind 8 holds a finished ContentInfo; `getWrapped`, `getClip`, `getSource`, `getFlags` and
     * `toString` read from it.
     */
    constructor(contentInfo: ContentInfo) {
        this.kind = 8
        this.value = contentInfo
    }

    /**
     * Kind 7 holds a ContentInfo builder; `setLinkUri`, `setFlags`, `setExtras` and `build` cast
     * to the builder, so the getters fail on this kind.
     */
    constructor(clip: ClipData, source: Int) {
        this.kind = 7
        this.value = ClipDataHelper.newBuilder(clip, source)
    }

    override fun setLinkUri(uri: Uri?) {
        ClipDataHelper.setLinkUri(value as ContentInfo.Builder, uri)
    }

    override fun getWrapped(): ContentInfo =
        value as ContentInfo

    /**
     * The built ContentInfo goes into a new kind 8 holder, so the result answers the getters that
     * this builder holder cannot.
     */
    override fun build(): f_2 =
        f_2(TaggedHolder((value as ContentInfo.Builder).build()))

    override fun getClip(): ClipData =
        (value as ContentInfo).clip

    /**
     * `createWebView`, `getProfileStore`, `getStatics` and `getWebkitToCompatConverter` all follow
     * one pattern: call the factory in `value`, then cast the raw result to the boundary interface
     * through ProxyFactory.
     */
    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        val factory = value as WebViewProviderFactoryBoundaryInterface
        val raw = factory.createWebView(webView)
        return ProxyFactory.castTo(WebViewProviderBoundaryInterface::class.java, raw)
    }

    override fun setFlags(flags: Int) {
        ClipDataHelper.setFlags(value as ContentInfo.Builder, flags)
    }

    /**
     * Notifies the player's event dispatcher that the first frame was rendered to its surface.
     */
    override fun notifyFirstFrameRendered() {
        val player = value as PlayerImpl
        // Throws before any event is posted when no surface is set.
        Assertions.checkStateNotNull(player.surface)
        val dispatcher = player.eventDispatcher
        val surface = player.surface
        val handler = dispatcher.handler
        // The rendered event is only posted when the dispatcher has a handler, but the first-frame
        // flag is set in both cases.
        if (handler != null) {
            val nowMs = SystemClock.elapsedRealtime()
            handler.post(RenderedRunnable(dispatcher, surface, nowMs, 0))
        }
        player.renderedFirstFrame = true
    }

    /**
     * Works on the CoordinatorLayout in `value`. Insets equal to the stored ones come back
     * unchanged with no relayout. Otherwise they are stored and the status-bar background follows
     * the top inset. For example, a top inset of 24 turns the background on and allows drawing. A
     * top inset of 0 on a layout with no background turns drawing off.
     */
    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val layout = value as CoordinatorLayout
        if (!Objects.equals(layout.lastInsets, windowInsets)) {
            layout.lastInsets = windowInsets
            val topInset = windowInsets.systemWindowInsetTop
            layout.drawStatusBarBackground = topInset > 0
            layout.setWillNotDraw(!(topInset > 0 || layout.background != null))
            var insets = windowInsets
            // Insets that arrive already consumed skip the children but still trigger the relayout
            // below.
            if (!insets.isConsumed) {
                for (i in 0 until layout.childCount) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows) {
                        // Children that fit system windows but have no behavior are skipped and
                        // leave the insets unchanged.
                        val behavior = (child.layoutParams as CoordinatorParams).behavior ?: continue
                        // Each behavior gets what the ones before it left; consumed insets stop the loop.
                        insets = behavior.onApplyWindowInsets(layout, child, insets)
                        if (insets.isConsumed) break
                    }
                }
            }
            layout.requestLayout()
            return insets
        }
        return windowInsets
    }

    override fun onError(error: SurfaceRequest) {
        val player = value as PlayerImpl
        // The error is stored on the player rather than thrown, so playback code picks it up
        // later.
        player.pendingError = player.createError(error, error.format, false,
            PlaybackException.ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED)
    }

    override fun getProfileStore(): ProfileStoreBoundaryInterface {
        val factory = value as WebViewProviderFactoryBoundaryInterface
        val raw = factory.getProfileStore()
        return ProxyFactory.castTo(ProfileStoreBoundaryInterface::class.java, raw)
    }

    override fun getSource(): Int =
        (value as ContentInfo).source

    override fun getStatics(): StaticsBoundaryInterface {
        val factory = value as WebViewProviderFactoryBoundaryInterface
        val raw = factory.getStatics()
        return ProxyFactory.castTo(StaticsBoundaryInterface::class.java, raw)
    }

    /**
     * Always the same two features, whatever `value` holds; `getFactoryFeatures` is the one that
     * asks the wrapped factory.
     */
    override fun getSupportedFeatures(): Array<String> =
        arrayOf(
            "WEB_MESSAGE_LISTENER",
            "WEB_MESSAGE_ARRAY_BUFFER"
        )

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        val factory = value as WebViewProviderFactoryBoundaryInterface
        val raw = factory.getWebkitToCompatConverter()
        return ProxyFactory.castTo(WebkitToCompatConverterBoundaryInterface::class.java, raw)
    }

    /**
     * Kind 4 calls a no-argument Constructor, and every other kind treats `value` as a Type and
     * builds an empty EnumSet. An InstantiationException is rethrown wrapped. An
     * InvocationTargetException goes to ErrorLog with its cause, and an IllegalAccessException
     * goes to ErrorHandler; after either, this branch yields null.
     */
    override fun construct(): Any? = when (kind) {
        4 -> {
            val ctor = value as Constructor<*>
            try {
                ctor.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException("Failed to invoke $ctor with no args", e)
            } catch (e: InvocationTargetException) {
                ErrorLog.raise("Failed to invoke $ctor with no args", e.targetException)
                null
            } catch (e: IllegalAccessException) {
                ErrorHandler.handle(e)
                null
            }
        }
        else -> {
            val type = value as Type
            if (type !is ParameterizedType) {
                throw JsonIOException("Invalid EnumSet type: " + type)
            }
            // For a type such as EnumSet<Color> the argument is Color; a wildcard or type-variable
            // argument is not a Class and is rejected below.
            val elementType = type.actualTypeArguments[0]
            if (elementType !is Class<*>) throw JsonIOException("Invalid EnumSet type: " + type)
            // the element type is erased at runtime; any enum type argument satisfies the bound
            @Suppress("UNCHECKED_CAST")
            EnumSet.noneOf(elementType as Class<Thread.State>)
        }
    }

    override fun getFactoryFeatures(): Array<String> =
        (value as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()

    override fun onFrameDropped() {
        (value as PlayerImpl).updateDroppedCounters(0, 1)
    }

    override fun getFlags(): Int =
        (value as ContentInfo).flags

    /**
     * Reports the current default display once, right away; `unregister` is empty, so nothing is
     * kept to remove later.
     */
    override fun register(listener: com.google.android.exoplayer2.trackselection.h_2) {
        val display = (value as WindowManager).defaultDisplay
        listener.onDefaultDisplayChanged(display)
    }

    /**
     * Uses the kind 11 map, keyed by start version, and each entry is a TreeMap keyed by end
     * version. For example, adding 1→3 after 1→2 puts both in the map for 1, sorted by end
     * version. Adding a second 1→2 logs a warning and replaces the first.
     */
    fun addMigrations(vararg migrations: SchemaMigration) {
        for (migration in migrations) {
            val startVersion = migration.startVersion
            val endVersion   = migration.endVersion
            @Suppress("UNCHECKED_CAST")
            val versionToMigrationMap = (value as LinkedHashMap<Int, Any>)
                .getOrPut(startVersion) { TreeMap<Int, SchemaMigration>() } as TreeMap<Int, SchemaMigration>
            if (versionToMigrationMap.containsKey(endVersion)) {
                Log.w("ROOM", "Overriding migration ${versionToMigrationMap[endVersion]} with $migration")
            }
            versionToMigrationMap[endVersion] = migration
        }
    }

    /**
     * Reads the kind 3 lazy cell without changing it.
     */
    fun getCurrentValue(): StateValue = (value as LazyValue<*>).value as StateValue

    /**
     * Synchronized on the pool so the running total and the array list change together. The array
     * is kept only if the new total stays below the limit. For example, with a total of 60, a size
     * of 10 and a limit of 64, the sum of 70 is not below 64, so the array is dropped.
     */
    fun releaseByteArray() {
        val reader = value as InputReader
        val pool   = BufferPool.instance
        val array  = reader.buffer.array()
        synchronized(pool) {
            val total = pool.total
            if (array.size + total < BufferLimits.maxTotal) {
                pool.total = total + array.size
                pool.arrays.addLast(array)
            }
        }
    }

    /**
     * Lock-free update of the kind 3 cell. A ValueHolder or EmptyState is replaced by `newValue`,
     * and any state not covered by the branches below reports failure and returns. Each `continue`
     * jumps to the loop test with `next` still equal to `prev`, so the swap writes the same value
     * back and normally ends the loop unchanged. If another thread changed the cell meanwhile, the
     * swap fails and the loop re-reads the cell.
     */
    fun updateValue(newValue: StateValue) {
        @Suppress("UNCHECKED_CAST")
        val holder = value as LazyValue<Any?>
        var prev: Any?
        var next: StateValue
        do {
            prev = holder.value
            next = prev as StateValue
            if (next !is ValueHolder && next != EmptyState) {
                if (next !is RankedState) {
                    // a failed state is kept as it is
                    if (next is FailedState) {
                        continue
                    }
                    ErrorReporter.fail()
                    return
                }
                // only a higher rank replaces a ranked state
                if (newValue.rank <= next.rank) {
                    continue
                }
            }
            next = newValue
        } while (!holder.compareAndSet(prev, next))
    }

    /**
     * The exception is checked first, so a failed task always resumes with FailedResult; only an
     * exception-free task is tested for cancellation before resuming with its result.
     */
    override fun onComplete(task: Task<Any>) {
        @Suppress("UNCHECKED_CAST")
        val continuation = value as TaskContinuation<Any?>
        val exception    = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resumeWith(task.result)
            }
        } else {
            continuation.resumeWith(FailedResult(exception))
        }
    }

    override fun onPostMessage(
        webView: WebView,
        messageObj: InvocationHandler,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: InvocationHandler
    ) {
        val messageBoundaryInterface = ProxyFactory.castTo(
            WebMessageBoundaryInterface::class.java, messageObj
        )

        val ports = messageBoundaryInterface.ports
        // Each port gets its own kind 27 holder made with the no-value constructor, and its
        // `value` is set right after.
        val portsArray = Array(ports.size) { i ->
            TaggedHolder(27, false).apply {
                value = ProxyFactory.castTo(WebMessagePortBoundaryInterface::class.java, ports[i])
            }
        }

        // Without payload support the message's plain data is used.
        val replyPayload: ReplyPayload? = if (FeatureSupport.MESSAGE_PAYLOAD.isSupported()) {
            val payload = ProxyFactory.castTo(
                WebMessagePayloadBoundaryInterface::class.java,
                messageBoundaryInterface.messagePayload
            )
            // Any other type gives null, and the handler is not called.
            when (payload.type) {
                WebMessagePayloadType.TYPE_STRING -> ReplyPayload(payload.asString, portsArray)
                WebMessagePayloadType.TYPE_ARRAY_BUFFER -> ReplyPayload(payload.asArrayBuffer, portsArray)
                else -> null
            }
        } else {
            ReplyPayload(messageBoundaryInterface.data, portsArray)
        }

        if (replyPayload != null) {
            // The reply proxy is cast and its peer is passed, together with the payload, to the
            // MessageHandler held in `value`.
            val replyPeer = ProxyFactory.castTo(JsReplyProxyBoundaryInterface::class.java, replyProxy)
            val peer = replyPeer.getOrCreatePeer(
                com.google.firebase.crashlytics.internal.common.g_2(replyPeer, 5)
            ) as JsReplyPeer
            (value as MessageHandler).onPostMessage(
                webView, replyPayload, sourceOrigin, isMainFrame, peer
            )
        }
    }

    /**
     * Peeks the ID3 tags at the start of the input, decodes the first one and leaves the
     * peek position after all of them.
     */
    fun readId3Metadata(
        input: PeekableInput,
        decoder: FrameFilter
    ): Metadata? {
        val scratch = value as ParsableByteArray
        var totalPeeked = 0
        var metadata: Metadata? = null
        while (true) {
            try {
                // Running out of input while peeking a header ends the scan and keeps whatever was
                // already found.
                input.peekFully(scratch.data, 0, Id3Decoder.ID3_HEADER_LENGTH)
            } catch (_: EOFException) {
                break
            }
            scratch.setPosition(0)
            // The first header that does not start with the ID3 marker ends the scan.
            if (scratch.readUnsignedInt24() != Id3Decoder.ID3_TAG) break
            // Skips the two version bytes and one flags byte of an ID3v2 header to reach the
            // synchsafe size.
            scratch.skipBytes(3)
            val payloadSize = scratch.readSynchSafeInt()
            // The size field excludes the header, so a payload of 1000 bytes gives a tag of 1000
            // plus the header length.
            val tagSize = payloadSize + Id3Decoder.ID3_HEADER_LENGTH
            // Only the first tag is read in full and decoded; later tags are stepped over by
            // advancing the peek position.
            metadata = if (metadata == null) {
                val buffer = ByteArray(tagSize)
                System.arraycopy(scratch.data, 0, buffer, 0, Id3Decoder.ID3_HEADER_LENGTH)
                input.peekFully(buffer, Id3Decoder.ID3_HEADER_LENGTH, payloadSize)
                Id3TagDecoder(decoder).decode(tagSize, buffer)
            } else {
                input.advancePeekPosition(payloadSize)
                metadata
            }
            totalPeeked += tagSize
        }
        // Resetting and then advancing leaves the peek position after every tag, with the header
        // of any non-ID3 data discarded; for example, tags of 110 and 50 bytes leave it at 160.
        input.resetPeekPosition()
        input.advancePeekPosition(totalPeeked)
        return metadata
    }

    fun requestEditorFocus() {
        val editor = value as? View ?: return
        // A text editor, or a view in edit mode, takes focus itself; otherwise the window's
        // current focus is used, and the content view when nothing has focus.
        val focusView = if (editor.isInEditMode || editor.onCheckIsTextEditor()) {
            editor.requestFocus()
            editor
        } else {
            editor.rootView.findFocus()
        }
        val windowTarget: View? = focusView ?: editor.rootView.findViewById<View>(android.R.id.content)
        // The post only happens when the target's window has focus; otherwise nothing is posted.
        if (windowTarget != null && windowTarget.hasWindowFocus()) {
            windowTarget.post(z_2(windowTarget, 0))
        }
    }

    fun hideKeyboard() {
        val view = value as? View ?: return
        val imm = view.context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Uses the window token of the view in `value`; a holder without a View returns early
        // above.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun setExtras(extras: Bundle?) {
        ClipDataHelper.setExtras(value as ContentInfo.Builder, extras)
    }

    /**
     * Only kind 8, which holds a ContentInfo, gets the ContentInfoCompat form; every other kind
     * uses the default text.
     */
    override fun toString(): String = when (kind) {
        8 -> "ContentInfoCompat{" + (value as ContentInfo) + "}"
        else -> super.toString()
    }

    override fun unregister() {}
}
