/*
 * A FrameLayout holding only a centered busy spinner, sized as a square from busy_view_size and
 * tinted with busy_view_color, so it can be dropped in wherever loading must be shown.
 */
package app.cache

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import flipboard.gui.FLBusyView
import res.ColorResources
import res.DimenResources
import util.ColorUtils

class BusyIndicatorLayout(context: Context) : FrameLayout(context) {

    init {

        val spinner = FLBusyView(context)
        val resources = spinner.resources
        val dimensions = resources.getDimensionPixelSize(DimenResources.busy_view_size)

        spinner.layoutParams = LayoutParams(dimensions, dimensions, Gravity.CENTER)
        spinner.indeterminateDrawable.colorFilter = ColorUtils.getTintFilterFromResource(
                spinner.context, ColorResources.busy_view_color)
        addView(spinner)
    }
}
