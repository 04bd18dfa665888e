package drag

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-to-reorder for a list or grid: items the [adapter] lets go can be dragged (in a grid in
 * every direction, in a list up and down) over other such items; the adapter moves them as they
 * hover and hears where each drag ended. Dragging starts with a long press when
 * [longPressDragEnabled]; swiping is off.
 */
class DragCallback(
    private val adapter: Adapter,
    private val layoutManager: RecyclerView.LayoutManager,
    private val longPressDragEnabled: Boolean
) : ItemTouchHelper.Callback() {

    /** What the dragged list does. */
    interface Adapter {
        /** Whether [viewHolder]'s item may be dragged, or dragged over. */
        fun canDrag(viewHolder: RecyclerView.ViewHolder): Boolean

        /** The dragged item is over another one: move it there. */
        fun onItemHover(draggedViewHolder: RecyclerView.ViewHolder, hoverOverViewHolder: RecyclerView.ViewHolder)

        /** A drag that began at [draggedPosition] ended at [dropPosition]. */
        fun onItemDropped(
            draggedPosition: Int,
            draggedItemViewHolder: RecyclerView.ViewHolder,
            dropPosition: Int,
            dropPositionViewHolder: RecyclerView.ViewHolder
        )

        /** The item at [position] was swiped away. */
        fun onItemDismissed(position: Int)
    }

    private var dragStart = RecyclerView.NO_POSITION
    private var lastTarget: RecyclerView.ViewHolder? = null

    override fun isLongPressDragEnabled() = longPressDragEnabled

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (!adapter.canDrag(viewHolder)) return 0
        val directions = if (layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        return makeMovementFlags(directions, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (!adapter.canDrag(target)) return false
        if (dragStart == RecyclerView.NO_POSITION) dragStart = viewHolder.bindingAdapterPosition
        adapter.onItemHover(viewHolder, target)
        lastTarget = target
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismissed(viewHolder.bindingAdapterPosition)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val target = lastTarget
        if (dragStart != RecyclerView.NO_POSITION && target != null) {
            adapter.onItemDropped(dragStart, viewHolder, viewHolder.bindingAdapterPosition, target)
        }
        dragStart = RecyclerView.NO_POSITION
        lastTarget = null
    }
}
