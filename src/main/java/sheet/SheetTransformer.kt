package sheet

import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout

/**
 * Moves the content behind a bottom sheet as the sheet shows: [BottomSheetLayout] calls it with how
 * far the sheet is up (translation), its full height (maxTranslation) and its peeked height.
 */
interface SheetTransformer {
    /** The dim drawn over the content, from 0 (none) to 1. */
    fun getDimAlpha(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View): Float

    fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View)
}
