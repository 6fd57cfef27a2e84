package checks

object ErrorReporter {
    /** A state outside the known kinds is a fault. */
    @JvmStatic
    fun fail() {
        throw IllegalStateException("Unexpected state")
    }
}
