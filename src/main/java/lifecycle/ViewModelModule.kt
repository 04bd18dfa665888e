package lifecycle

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
    )
}
