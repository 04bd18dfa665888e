/*
 * Sealed set of RecyclerView holders for explore tab pages. One finds a ListView inside its item
 * view; the other uses a TabPage's view as its item view.
 */
package flipboard.gui

import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import ql.Id

sealed class ExploreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    class ListViewHolder(itemView: View) : ExploreViewHolder(itemView) {
        val listView: ListView = itemView.findViewById(Id.explore_tab_list_view)
    }

    class PresenterViewHolder(val presenter: TabPage) : ExploreViewHolder(presenter.view)

    companion object
}
