package app.util

/** A value that can make an independent copy of itself (messages and their parts). */
interface Copyable {
    /** A copy that shares no mutable state with this one. */
    fun copy(): Copyable
}
