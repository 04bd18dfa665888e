/*
 * Builds view models by finding the requested class among the initializers given at construction
 * and calling that initializer's lambda with the extras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private vararg val initializers: Initializer<*>) : ViewModelProvider.Factory {
    // ViewModelProvider calls this form; its extras are androidx's, whose keys no initializer here reads.
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: androidx.lifecycle.viewmodel.CreationExtras): T =
        create(modelClass, CreationExtras.EmptyExtras)

    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null

        // Every initializer is checked with no early exit, so when several share one class, the
        // last registered wins.
        initializers.forEach { initializer ->
            if (initializer.modelClass == modelClass) {
                @Suppress("UNCHECKED_CAST")
                viewModel = initializer.initializer(extras) as? T
            }
        }

        // Classes must match exactly, so asking for a subclass does not match its parent's
        // initializer. No match throws.
        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
