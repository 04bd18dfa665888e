package app.cache

import android.graphics.drawable.Drawable
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.activities.FlipboardActivity

/**
 * Listens to bottom sheet hiding to restore the background of the content view.
 */
class HideSheetListener(private val restoreBackground: Boolean, private val activity: FlipboardActivity, private val drawable: Drawable?) : BottomSheetLayout.j_2 {

    /**
     * Other states are ignored. On HIDDEN the content view background is reset, null included,
     * only when restoreBackground is set.
     */
    override fun a(state: BottomSheetLayout.k_2) {
        if (state === BottomSheetLayout.k_2.HIDDEN) {
            if (restoreBackground) {
                activity.contentView.background = drawable
            }
            activity.bottomSheetLayout.E(this)
        }
    }
}
