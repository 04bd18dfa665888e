package internal

import inject.Provider

/**
 * A [Provider] that asks its delegate once and then returns the same value on every call, from
 * any thread (double-checked locking). Singleton bindings are wrapped in it.
 */
class SingletonProvider<T> private constructor(delegate: Provider<T>) : Provider<T> {
    private var delegate: Provider<T>? = delegate

    @Volatile
    private var instance: Any? = UNSET

    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
        val first = instance
        if (first !== UNSET) return first as T
        synchronized(this) {
            val second = instance
            if (second !== UNSET) return second as T
            val value = delegate!!.get()
            instance = value
            // The delegate is not needed again; dropping it lets what it holds be collected.
            delegate = null
            return value
        }
    }

    companion object {
        private val UNSET = Any()

        /** Wraps [delegate] so that it is asked only once; a provider already wrapped is kept. */
        @JvmStatic
        fun <T> provide(delegate: Provider<T>): Provider<T> =
            if (delegate is SingletonProvider<*>) delegate else SingletonProvider(delegate)
    }
}
