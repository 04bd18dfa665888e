// Stand-in for Hilt's component-manager interface (obfuscated here as hl.c_2), from the
// hilt-android AAR, which is not served.
package hl

/**
 * Something that owns a component and hands it out. BaseApplication implements it, and the
 * application component manager (dagger.hilt.android.internal.managers.d_2) too.
 */
interface c_2 {
    /** Returns the component, built on first use. */
    fun e0(): Any
}
