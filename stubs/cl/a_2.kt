// Stand-in for Hilt's fragment get-context flag holder (obfuscated here as cl.a_2), from the
// hilt-android AAR, which is not served. Only its nested entry point is used.
package cl

/**
 * Holds the entry point through which the application component reports its feature flags.
 */
class a_2 private constructor() {

    /** Implemented by the application component (app.di.ViewComponent). */
    interface a_3 {
        /** The flags contributed to the graph; the project contributes none. */
        fun featureFlags(): Set<Boolean>
    }
}
