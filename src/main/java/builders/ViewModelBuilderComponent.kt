package builders

import androidx.lifecycle.l0_2

/**
 * Builds a view-model component for one view model's saved state, which must be given before
 * [build].
 */
interface ViewModelBuilderComponent {
    fun owner(owner: l0_2): ViewModelBuilderComponent

    fun build(): bl.d_2
}
