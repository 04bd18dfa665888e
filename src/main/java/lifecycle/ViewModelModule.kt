package lifecycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.l0_2
import androidx.lifecycle.viewmodel.CreationExtras

import android.app.Application
import builders.ViewModelBuilderComponent

/**
 * Holds [ViewModelFactories], what activity and fragment components hand out for making their
 * view models.
 */
object ViewModelModule {
    /**
     * What a view-model factory for an activity or fragment needs: the application, the class
     * names of the view models the graph can build, and a builder for their component.
     */
    class ViewModelFactories(
        val application: Application,
        val keys: Set<String>,
        val builder: ViewModelBuilderComponent,
    ) {
        /**
         * The factory of a screen: the view models named in [keys] are built by the graph, each
         * from a view-model component made for its saved state; any other by [delegate].
         */
        fun factory(delegate: ViewModelProvider.Factory): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                if (modelClass.name !in keys) return delegate.create(modelClass, extras)
                val component = builder.owner(l0_2(extras.createSavedStateHandle())).build() as fl.c_2.b_2
                val provider = component.viewModelMap()[modelClass.name]
                    ?: throw IllegalStateException("No view model bound for ${modelClass.name}")
                @Suppress("UNCHECKED_CAST")
                return provider.get() as T
            }
        }
    }
}
