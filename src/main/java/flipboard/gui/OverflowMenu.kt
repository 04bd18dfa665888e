package flipboard.gui

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu

/**
 * A tile's or section's overflow menu: a popup at [anchor] whose entries are added in order, each
 * with the action its tap runs; [show] opens it.
 */
class OverflowMenu(private val context: Context, anchor: View) {
    private val popup = PopupMenu(context, anchor)
    private val actions = ArrayList<() -> Unit>()

    init {
        popup.setOnMenuItemClickListener { item ->
            actions[item.itemId].invoke()
            true
        }
    }

    /** Adds an entry titled by the string [titleRes]. */
    fun addItem(titleRes: Int, action: () -> Unit) = addTextItem(context.getString(titleRes), action)

    /** Adds an entry titled [title]. */
    fun addTextItem(title: CharSequence, action: () -> Unit) {
        popup.menu.add(0, actions.size, actions.size, title)
        actions.add(action)
    }

    fun show() = popup.show()
}
