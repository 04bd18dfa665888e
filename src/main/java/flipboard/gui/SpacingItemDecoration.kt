/*
 * Puts half the horizontal space on each inner side of an item, so neighbors are a full space
 * apart, and edgeSpace at both ends of the list.
 */
package flipboard.gui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(horizontalSpace: Int, private val edgeSpace: Int = horizontalSpace) : RecyclerView.ItemDecoration() {
    private val halfSpace = horizontalSpace / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let { adapter ->
            val position = parent.getChildAdapterPosition(view)
            // For example, space 16 and edge 24 give the first item 24 and 8, and middle items 8
            // and 8. A single item matches the first case.
            when (position) {
                0 -> outRect.set(edgeSpace, 0, halfSpace, 0)
                adapter.itemCount - 1 -> outRect.set(halfSpace, 0, edgeSpace, 0)
                else -> outRect.set(halfSpace, 0, halfSpace, 0)
            }
        }
    }
}
