// Stand-in for Hilt's unchecked-cast helper (obfuscated here as hl.e_2), from the hilt-android
// AAR, which is not served.
package hl

/**
 * Casts without a compile-time check. BaseApplication uses it to view itself as the
 * application class it injects.
 */
object e_2 {
    /** Returns [instance] typed as [T]; a wrong type fails where the result is used. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> a(instance: Any?): T = instance as T
}
