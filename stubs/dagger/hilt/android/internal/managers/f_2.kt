// Stand-in for Hilt's fragment component manager (obfuscated here as
// dagger.hilt.android.internal.managers.f_2), from the hilt-android AAR, which is not served.
// Only its nested entry point is used.
package dagger.hilt.android.internal.managers

import builders.FragmentBuilderComponent

/**
 * Holds the entry point through which an activity component hands out fragment component
 * builders.
 */
class f_2 private constructor() {

    /** Implemented by the activity component. */
    interface a_2 {
        fun fragmentBuilder(): FragmentBuilderComponent
    }
}
