package app.cache

import android.graphics.Color
import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.activities.FlipboardActivity
import sheet.SheetDismissListener
import util.MainHandler

/**
 * Swaps the current content view back if it was replaced and restores the
 * alpha and layer type of all views that were changed by peek.
 */
class RestoreViewsListener(private val activity: FlipboardActivity, private val view: View, private val views: List<View>) : SheetDismissListener {

    override fun onSheetDismissed(bottomSheetLayout: BottomSheetLayout) {
        val contentView = activity.contentView
        // Compares against the view captured at construction; if the activity's content view was
        // replaced meanwhile, the two are swapped back.
        if (contentView != view) {
            MainHandler.swapViews(view, activity.contentView, true)
        }
        // Every view changed by the peek returns to no hardware layer and full opacity.
        for (currentView in views) {
            currentView.setLayerType(View.LAYER_TYPE_NONE, null)
            currentView.alpha = 1f
        }
        bottomSheetLayout.setBackgroundColor(Color.TRANSPARENT)
        bottomSheetLayout.D(this)
    }
}
