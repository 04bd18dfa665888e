/*
 * Builds ViewModelFactories from the application, the view-model class names and the component
 * builder, passing them on unchanged; @JvmStatic lets Java call it statically.
 */
package lifecycle

import android.app.Application
import builders.ViewModelBuilderComponent
import lifecycle.ViewModelModule.ViewModelFactories

/**
 * Makes the [ViewModelFactories] of an activity component.
 */
object ViewModelFactoryBuilder {
    @JvmStatic
    fun create(
        application: Application,
        keys: Set<String>,
        builder: ViewModelBuilderComponent,
    ): ViewModelFactories = ViewModelFactories(application, keys, builder)
}
