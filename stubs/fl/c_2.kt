// Stand-in for Hilt's view-model factory (obfuscated here as fl.c_2), from the hilt-android AAR,
// which is not served. Only its nested entry point is used.
package fl

import androidx.lifecycle.ViewModel
import inject.Provider

/**
 * Holds the entry point through which a view-model component hands out its view-model providers.
 */
class c_2 private constructor() {

    /** Implemented by the view-model component (app.di.FragmentComponent). */
    interface b_2 {
        /** View-model providers keyed by the view model's binary class name. */
        fun viewModelMap(): Map<String, Provider<ViewModel>>
    }
}
