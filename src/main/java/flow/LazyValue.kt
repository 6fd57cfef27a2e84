/*
 * An AtomicReference whose value property reads the reference with get().
 */
package flow

import java.util.concurrent.atomic.AtomicReference

/** An atomic cell. */
class LazyValue<T>(initial: T) : AtomicReference<T>(initial) {
    val value: T
        get() = get()
}
