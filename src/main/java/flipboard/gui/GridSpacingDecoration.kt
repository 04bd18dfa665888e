/*
 * Spaces the cells of a GridLayoutManager grid evenly. Every cell gives up the same total width,
 * split between its two sides according to its column. Outer edges get no gap, every inner gap
 * equals horizontalSpacingPx, and rows after the first also get verticalSpacingPx on top.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import util.dpToPx

class GridSpacingDecoration(
        context: Context,
        private val spanCount: Int,
        private val horizontalSpacingPx: Int = context.dpToPx(2f),
        private val verticalSpacingPx: Int = context.dpToPx(2f)
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views with no adapter position, such as ones being removed, keep zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val layoutManager = parent.layoutManager
        // With any other layout manager the offsets are left untouched.
        if (layoutManager is GridLayoutManager) {
            val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
            val spanSize = layoutManager.spanSizeLookup.getSpanSize(position)
            val lastSpan = spanSize + spanIndex - 1
            // With spanCount 3 and 6 px spacing, columns 0, 1 and 2 get left 0, 2, 4 and right 4,
            // 2, 0, so each inner gap is 6 px.
            val left = horizontalSpacingPx * (spanIndex % spanCount) / spanCount
            val right = horizontalSpacingPx - (lastSpan % spanCount + 1) * horizontalSpacingPx / spanCount
            // In right-to-left layouts the sides are swapped, so the first column still touches
            // the start edge.
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                outRect.left = right
                outRect.right = left
            } else {
                outRect.left = left
                outRect.right = right
            }
            // The span group index is the row number. Only later rows get a top gap.
            if (layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount) > 0) {
                outRect.top = verticalSpacingPx
            }
        }
    }

    companion object
}
