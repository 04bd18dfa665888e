// Stand-in for the bottom-sheet library's view transformer (ViewTransformer of
// com.flipboard:bottomsheet-core, not served), under the name the project's code uses.
package sheet

import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout

/** Changes the content view and its dimming as the sheet moves. */
interface SheetTransformer {
    fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View)

    fun getDimAlpha(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View): Float
}
