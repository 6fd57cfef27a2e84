/*
 * One method that builds an object, which may be null.
 */
package reflection

interface ObjectFactory {
    fun construct(): Any?
}
