// Stand-in for Hilt's activity-retained component manager (obfuscated here as
// dagger.hilt.android.internal.managers.b_2), from the hilt-android AAR, which is not served.
// Only its two nested entry points are used.
package dagger.hilt.android.internal.managers

import builders.ActivityRetainedBuilderComponent
import retained.ActivityRetainedLifecycle

/**
 * Holds the entry points for the activity-retained level: the application component hands out
 * its builder, and the retained component its lifecycle.
 */
class b_2 private constructor() {

    /** Implemented by the application component (app.di.ViewComponent). */
    interface b_3 {
        fun retainedComponentBuilder(): ActivityRetainedBuilderComponent
    }

    /** Implemented by the activity-retained component (app.di.ManagerComponent). */
    interface d_2 {
        fun activityRetainedLifecycle(): ActivityRetainedLifecycle
    }
}
