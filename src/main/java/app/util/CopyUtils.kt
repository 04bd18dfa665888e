package app.util

/** Copies of collections of [Copyable] values. */
object CopyUtils {
    /** A new list holding a copy of each element of [source]; null gives null. */
    @JvmStatic
    fun <T : Copyable> deepCopy(source: List<T>?): List<T>? {
        if (source == null) return null
        @Suppress("UNCHECKED_CAST")
        return source.mapTo(ArrayList(source.size)) { it.copy() as T }
    }
}
