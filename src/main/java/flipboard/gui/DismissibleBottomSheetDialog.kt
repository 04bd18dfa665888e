/*
 * A bottom-sheet dialog whose swipe-to-hide can be turned off apart from whether it is cancelable,
 * by keeping the behavior's hideable flag tied to its own setting.
 */
package flipboard.gui

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import res.StyleResources

class DismissibleBottomSheetDialog(context: Context, theme: Int = StyleResources.bottomSheetDialogTheme) : BottomSheetDialog(context, theme) {
    private var swipeDismissable = true

    fun setSwipeDismissable(swipeDismissable: Boolean) {
        this.swipeDismissable = swipeDismissable
        behavior.isHideable = swipeDismissable
    }

    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        // The base setCancelable may reset the behavior's hideable flag, so the swipe setting is
        // applied again afterwards.
        behavior.isHideable = swipeDismissable
    }
}
