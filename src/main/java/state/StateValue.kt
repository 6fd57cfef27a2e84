package state

/** A state cell's value; a higher [rank] outranks a lower one. */
abstract class StateValue(@JvmField val rank: Int)

object EmptyState : StateValue(0)

class ValueHolder(@JvmField val value: Any?) : StateValue(0)

class RankedState(rank: Int) : StateValue(rank)

class FailedState(@JvmField val cause: Throwable) : StateValue(0)
