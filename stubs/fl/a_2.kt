// Stand-in for Hilt's default view-model factories holder (obfuscated here as fl.a_2), from the
// hilt-android AAR, which is not served. Only its two nested entry points are used.
package fl

import lifecycle.ViewModelModule.ViewModelFactories

/**
 * Holds the entry points through which an activity or a fragment component hands out its
 * view-model factories.
 */
class a_2 private constructor() {

    /** Implemented by the activity component. */
    interface a_3 {
        fun viewModelFactories(): ViewModelFactories
    }

    /** Implemented by the fragment component (app.di.ServiceComponent). */
    interface b_2 {
        fun viewModelFactories(): ViewModelFactories
    }
}
