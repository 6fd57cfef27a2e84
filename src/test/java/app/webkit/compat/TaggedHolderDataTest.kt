/*
 * Tests, under Robolectric, the data-handling roles of TaggedHolder, chosen by its constructor
 * arguments: building objects from constructors and types, filing schema migrations, a ranked
 * state cell, returning an InputReader's buffer to BufferPool, passing Play services task outcomes
 * to a continuation, and reading ID3 tags from the start of a stream. Each test builds fresh
 * holders; only the pool test touches shared state, and it resets that first.
 */
package app.webkit.compat

import android.os.Looper
import android.util.Log
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import coroutines.TaskContinuation
import extractor.PeekableInput
import migration.SchemaMigration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import result.FailedResult
import state.EmptyState
import state.FailedState
import state.RankedState
import state.StateValue
import state.ValueHolder
import streams.BufferLimits
import streams.BufferPool
import streams.InputReader
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.util.EnumSet

@RunWith(RobolectricTestRunner::class)
class TaggedHolderDataTest {
    /**
     * Has a public no-argument constructor, so construct should return an instance.
     */
    class Plain

    /**
     * Its initializer always throws, so the failure happens inside the constructor call.
     */
    class Throwing {
        init {
            throw IllegalStateException("boom")
        }
    }

    /**
     * Abstract, so its constructor can never create an instance.
     */
    abstract class Abstract

    @Test
    fun objectsAreConstructed() {
        // Wraps the given value with kind 4 and returns what construct produces.
        fun construct(value: Any) = TaggedHolder(value, 4).construct()
        assertTrue(construct(Plain::class.java.getDeclaredConstructor()) is Plain)
        // An exception from the constructor body yields null plus an error-level log carrying the
        // IllegalStateException, checked on the next line.
        assertNull(construct(Throwing::class.java.getDeclaredConstructor()))
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.throwable is IllegalStateException })
        // The abstract class cannot be instantiated at all, and that failure comes out as a thrown
        // RuntimeException rather than null.
        assertThrows(RuntimeException::class.java) { construct(Abstract::class.java.getDeclaredConstructor()) }

        // Kind 0 wraps a reflected Type taken from a TypeToken.
        fun enumSet(type: TypeToken<*>) = TaggedHolder(type.type, 0).construct()
        // A parameterized EnumSet yields an empty EnumSet of its element enum, Thread.State here.
        assertEquals(EnumSet.noneOf(Thread.State::class.java), enumSet(object : TypeToken<EnumSet<Thread.State>>() {}))
        // A String type is refused with JsonIOException.
        assertThrows(JsonIOException::class.java) { TaggedHolder(String::class.java, 0).construct() }
        // An EnumSet whose element type is a wildcard names no enum, so it fails the same way.
        assertThrows(JsonIOException::class.java) { enumSet(object : TypeToken<EnumSet<*>>() {}) }
    }

    @Test
    fun migrationsAreFiledByVersion() {
        // This holder keeps its migrations in value, keyed first by start version, then by end
        // version.
        val holder = TaggedHolder(11)
        val m12 = SchemaMigration(1, 2)
        val m13 = SchemaMigration(1, 3)
        val m23 = SchemaMigration(2, 3)
        holder.addMigrations(m12, m13, m23)
        // m12 and m13 share start 1, so both sit in one inner map; m23 opens its own map under 2.
        assertEquals(mapOf(1 to mapOf(2 to m12, 3 to m13), 2 to mapOf(3 to m23)), holder.value)

        val again = SchemaMigration(1, 2)
        // A second migration from 1 to 2 replaces m12, leaves m13 in place, and writes exactly one
        // log under the ROOM tag.
        holder.addMigrations(again)
        assertEquals(mapOf(2 to again, 3 to m13), (holder.value as Map<*, *>)[1])
        assertEquals(1, ShadowLog.getLogsForTag("ROOM").size)
    }

    @Test
    fun stateCellFollowsItsRules() {
        // Applies each update in order to a fresh TaggedHolder(3), then reads the cell's current
        // value.
        fun cell(vararg updates: StateValue) = TaggedHolder(3).apply { updates.forEach { updateValue(it) } }.getCurrentValue()
        val holder = ValueHolder("v")
        val low = RankedState(1)
        val high = RankedState(2)
        val failed = FailedState(Exception())
        // With no updates the cell holds EmptyState.
        assertSame(EmptyState, cell())
        assertSame(holder, cell(holder))
        // Ranks rise 0, 1, 2, so each update replaces the last and high ends up current.
        assertSame(high, cell(holder, low, high))
        // Rank 1 arriving after rank 2 is dropped, so high stays.
        assertSame(high, cell(high, low))
        // A FailedState stays put: high, though its rank 2 outranks the failure's 0, does not
        // replace it.
        assertSame(failed, cell(failed, high))
        // An anonymous StateValue subclass is none of the known kinds, so updating the cell throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { cell(object : StateValue(0) {}, high) }
    }

    @Test
    fun releasedBufferGoesBackToThePool() {
        val pool = BufferPool.instance
        // An empty stream is enough; the holder's value is an InputReader whose buffer array is
        // tracked.
        val holder = TaggedHolder(ByteArrayInputStream(ByteArray(0)))
        val array = (holder.value as InputReader).buffer.array()
        // BufferPool.instance is shared, so total and arrays are reset before measuring.
        pool.total = 0
        pool.arrays.clear()
        // First release: the 8192-byte array joins the empty pool and total goes from 0 to 8192.
        holder.releaseByteArray()
        assertSame(array, pool.arrays.single())
        assertEquals(array.size, pool.total)

        // With total at 65536 - 8192 = 57344, one more array would bring the pool to its 65536
        // limit.
        pool.total = BufferLimits.maxTotal - array.size
        // This release adds nothing: the pool still holds one array and total stays 57344.
        holder.releaseByteArray()
        assertEquals(1, pool.arrays.size)
        assertEquals(BufferLimits.maxTotal - array.size, pool.total)
    }

    @Test
    fun taskOutcomeReachesTheContinuation() {
        // Records each outcome in arrival order.
        val outcomes = mutableListOf<Any?>()
        // A kind-0 holder around a TaskContinuation serves as the Play services
        // OnCompleteListener.
        val listener = TaggedHolder(object : TaskContinuation<Any?> {
            override fun cancel(cause: Throwable?): Boolean = outcomes.add("cancelled")

            override fun resumeWith(result: Any?) {
                outcomes += result
            }
        }, 0)
        val failure = Exception("failed")
        // The one listener goes on a successful, a failed and a cancelled task.
        Tasks.forResult<Any>("done").addOnCompleteListener(listener)
        Tasks.forException<Any>(failure).addOnCompleteListener(listener)
        Tasks.forCanceled<Any>().addOnCompleteListener(listener)
        // Tasks calls completion listeners on the main thread, so the paused main looper must be
        // idled before any outcome arrives.
        shadowOf(Looper.getMainLooper()).idle()
        // A success resumes with the raw result, a failure with a FailedResult around the same
        // exception, and a cancellation calls cancel.
        assertEquals("done", outcomes[0])
        assertSame(failure, (outcomes[1] as FailedResult).exception)
        assertEquals("cancelled", outcomes[2])
    }

    /**
     * A peekable input over a byte array; position counts every byte peeked or skipped since the
     * last reset.
     */
    private class Input(private val data: ByteArray) : PeekableInput {
        var position = 0

        override fun peekFully(target: ByteArray, offset: Int, length: Int) {
            // Throws before copying or moving, so after a failed peek position stays where the
            // peek began.
            if (position + length > data.size) throw EOFException()
            System.arraycopy(data, position, target, offset, length)
            position += length
        }

        override fun advancePeekPosition(length: Int) {
            position += length
        }

        override fun resetPeekPosition() {
            position = 0
        }
    }

    /**
     * Builds one ID3 tag holding a single TIT2 title frame; each size goes in the last of its size
     * bytes alone, so titles must stay short for the sizes to hold.
     */
    private fun tag(title: String): ByteArray {
        val text = byteArrayOf(3) + title.toByteArray()
        val frame = "TIT2".toByteArray() + byteArrayOf(0, 0, 0, text.size.toByte(), 0, 0) + text
        return "ID3".toByteArray() + byteArrayOf(4, 0, 0, 0, 0, 0, frame.size.toByte()) + frame
    }

    @Test
    fun id3TagsArePeekedAndTheFirstDecoded() {
        // Two tags back to back, each a complete title frame.
        val tags = tag("first") + tag("second")
        // Four more bytes follow that do not form an ID3 tag.
        val input = Input(tags + byteArrayOf(-1, -5, 0, 0))
        // Kind 18 reads ID3 metadata from the input; this filter accepts every frame.
        val metadata = TaggedHolder(18).readId3Metadata(input) { _, _, _, _, _ -> true }!!
        assertEquals(listOf("first"), (metadata[0] as TextInformationFrame).values)
        // Only the first tag is decoded, one frame holding "first", yet position ends after both
        // tags, so the second is skipped rather than decoded.
        assertEquals(1, metadata.length())
        assertEquals(tags.size, input.position)

        // Twenty zero bytes hold no ID3 tag, so the result is null and the peek position is back
        // at 0.
        val audio = Input(ByteArray(20))
        assertNull(TaggedHolder(18).readId3Metadata(audio) { _, _, _, _, _ -> true })
        assertEquals(0, audio.position)

        // A filter that rejects every frame still yields metadata, just with no entries.
        assertEquals(0, TaggedHolder(18).readId3Metadata(Input(tags)) { _, _, _, _, _ -> false }!!.length())
    }
}
