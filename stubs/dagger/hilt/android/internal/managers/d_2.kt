// Stand-in for Hilt's application component manager (obfuscated here as
// dagger.hilt.android.internal.managers.d_2), from the hilt-android AAR, which is not served.
package dagger.hilt.android.internal.managers

/**
 * Owns the application's component: builds it once, on first request, from [supplier], and then
 * returns the same instance. Safe to call from any thread.
 */
class d_2(private val supplier: e_2) : hl.c_2 {
    private val lock = Any()

    @Volatile
    private var component: Any? = null

    override fun e0(): Any {
        component?.let { return it }
        synchronized(lock) {
            return component ?: supplier.get().also { component = it }
        }
    }
}
