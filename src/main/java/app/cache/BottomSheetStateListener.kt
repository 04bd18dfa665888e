package app.cache

import android.graphics.drawable.Drawable
import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.activities.FlipboardActivity
import util.ContextUtils

/**
 * A bottom sheet state listener that hides the keyboard when the sheet is
 * not expanded and restores the view's background once the sheet is hidden.
 */
internal class BottomSheetStateListener(private val activity: FlipboardActivity, private val view: View, private val drawable: Drawable?) : BottomSheetLayout.j_2 {

    /**
     * The keyboard is hidden for every state except EXPANDED, peeked included. On HIDDEN the saved
     * background is put back, even when it is null.
     */
    override fun a(state: BottomSheetLayout.k_2) {
        if (state != BottomSheetLayout.k_2.EXPANDED) {
            ContextUtils.hideKeyboard(activity.bottomSheetLayout)
        }
        if (state === BottomSheetLayout.k_2.HIDDEN) {
            activity.bottomSheetLayout.E(this)
            view.background = drawable
        }
    }
}
