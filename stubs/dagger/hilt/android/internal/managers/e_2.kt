// Stand-in for Hilt's component supplier (obfuscated here as
// dagger.hilt.android.internal.managers.e_2), from the hilt-android AAR, which is not served.
package dagger.hilt.android.internal.managers

/**
 * Builds a component when asked; the application component manager ([d_2]) calls it once.
 */
fun interface e_2 {
    fun get(): Any
}
