// Stand-in for Hilt's activity component manager (obfuscated here as
// dagger.hilt.android.internal.managers.a_2), from the hilt-android AAR, which is not served.
// Only its nested entry point is used.
package dagger.hilt.android.internal.managers

import builders.ActivityBuilderComponent

/**
 * Holds the entry point through which the activity-retained component hands out activity
 * component builders.
 */
class a_2 private constructor() {

    /** Implemented by the activity-retained component (app.di.ManagerComponent). */
    interface a_3 {
        fun activityBuilder(): ActivityBuilderComponent
    }
}
