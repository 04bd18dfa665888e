package flipboard.gui.board

import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout
import sheet.SheetTransformer

/**
 * The plain sheet transformer: the content behind stays in place and dims as the sheet rises,
 * up to [maxDim] when the sheet is fully up.
 */
class SheetViewTransformer(private val maxDim: Float = 0.7f) : SheetTransformer {
    override fun getDimAlpha(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View): Float =
        if (maxTranslation <= 0f) 0f else (translation / maxTranslation).coerceIn(0f, 1f) * maxDim

    override fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View) {}
}
