package app.search

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.SearchResultItem

/**
 * One search tab's rows: titles ([TitleListItem]) and results ([SearchResultListItem]). A tap on
 * a result reports its position and item; showing the last row reports the end of the list, so
 * that more can be loaded. The see-more callbacks are kept for the rows that offer more results.
 */
class SearchResultAdapter(
    val seeMoreSearch: (pageIndex: String, searchQuery: String, seeMoreType: Int) -> Unit,
    val seeMoreNavigate: (identifier: String) -> Unit,
    val seeMoreSocial: (query: String, pageIndex: Int) -> Unit,
    private val onItemClicked: (cardPosition: Int, searchResult: SearchResultItem) -> Unit,
    val onSocialMoreItemClicked: (String) -> Unit,
    private val reachEndOfList: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<SearchListItem> = emptyList()

    /** Shows [newItems] in place of the current rows. */
    fun setItems(newItems: List<SearchListItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = TextView(parent.context).apply {
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            if (viewType == TITLE_TYPE) setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as TextView
        when (val item = items[position]) {
            is TitleListItem -> {
                row.text = item.title
                row.setOnClickListener(null)
            }
            is SearchResultListItem -> {
                row.text = item.searchResultItem.title
                row.setOnClickListener { onItemClicked(holder.bindingAdapterPosition, item.searchResultItem) }
            }
        }
        if (position == items.size - 1) reachEndOfList()
    }

    private companion object {
        /** The view type of [TitleListItem] rows. */
        const val TITLE_TYPE = 7
    }
}
