package inject

/**
 * Supplies instances of [T]; the DI graph's bindings are held as providers.
 */
interface Provider<T> {
    fun get(): T
}
