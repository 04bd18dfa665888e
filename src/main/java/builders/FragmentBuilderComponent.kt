package builders

import androidx.fragment.app.Fragment

/**
 * Builds a fragment component for one fragment, which must be given before [build].
 */
interface FragmentBuilderComponent {
    fun fragment(fragment: Fragment): FragmentBuilderComponent

    fun build(): bl.c_2
}
