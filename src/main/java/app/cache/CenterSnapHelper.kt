/*
 * Snap helper for horizontal LinearLayoutManager lists. findSnapView picks the first fully visible
 * item or the one after it, and calculateDistanceToFinalSnap scrolls so that item's start meets
 * the padded start. Both share one cached horizontal OrientationHelper. Vertical linear managers
 * throw IllegalStateException, and other managers fall back to LinearSnapHelper.
 */
package app.cache

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class CenterSnapHelper : LinearSnapHelper() {

    private var orientationHelper: OrientationHelper? = null

    /**
     * Returns a horizontal helper; the first one built is cached and reused for every later call,
     * whatever layout manager is passed.
     */
    private fun verticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
        orientationHelper ?: OrientationHelper.createHorizontalHelper(layoutManager)
                .also { orientationHelper = it }

    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        if (layoutManager is LinearLayoutManager) {
            val firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition()
            val atEnd = layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1
            // There is no snap target when nothing is fully visible or the last item is fully
            // shown, so the list can rest at its end.
            if (firstVisiblePos == RecyclerView.NO_POSITION || atEnd) {
                return null
            }

            val firstChild = layoutManager.findViewByPosition(firstVisiblePos)
            // Keeps the first item when its decorated end is positive and at least half its
            // decorated width: a 200px item ending at 120 stays, while one ending at 80 yields the
            // next position.
            if (helper.getDecoratedEnd(firstChild) >= helper.getDecoratedMeasurement(firstChild) / 2 && helper.getDecoratedEnd(firstChild) > 0) {
                return firstChild
            } else {
                return if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
                    null
                } else {
                    layoutManager.findViewByPosition(firstVisiblePos + 1)
                }
            }

        } else {
            return super.findSnapView(layoutManager)
        }
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2) { 0 }
        when {
            layoutManager.canScrollHorizontally() -> out[0] = distanceToCenter(targetView, verticalHelper(layoutManager))
            else -> throw IllegalStateException("Vertical linear layout managers are not supported")
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return when (layoutManager) {
            is LinearLayoutManager -> {
                if (layoutManager.canScrollHorizontally()) {
                    findCenterView(layoutManager, verticalHelper(layoutManager))
                } else {
                    throw IllegalStateException("Vertical linear layout managers are not supported")
                }
            }
            else -> super.findSnapView(layoutManager)
        }
    }

    // Return the difference between the view's start and the start of the RecyclerView's padded area.
    private fun distanceToCenter(targetView: View, orientationHelper: OrientationHelper): Int {
        // For example, a start of 120 with 16 padding gives 104; positive values scroll the view
        // left into place.
        return orientationHelper.getDecoratedStart((targetView)) - orientationHelper.startAfterPadding
    }
}
