// Stand-in for Hilt's activity-retained lifecycle provider (obfuscated here as
// dagger.hilt.android.internal.managers.c_2), from the hilt-android AAR, which is not served.
package dagger.hilt.android.internal.managers

import retained.ActivityRetainedLifecycle

/**
 * Makes the lifecycle object that the activity-retained component keeps as its one binding.
 */
object c_2 {
    /** Returns a new lifecycle object; the component caches it. */
    @JvmStatic
    fun a(): ActivityRetainedLifecycle = object : ActivityRetainedLifecycle {}
}
