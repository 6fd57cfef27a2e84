/*
 * Creates, as a Java-callable static, a LazyValue holding the initial value.
 */
package flow

object LazyFactory {
    @JvmStatic
    fun <T> create(initial: T): LazyValue<T> = LazyValue(initial)
}
