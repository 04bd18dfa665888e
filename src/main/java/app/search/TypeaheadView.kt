/*
 * Shows typeahead suggestions for the current query in a vertical RecyclerView. It listens to
 * SearchBus events, tied to the list through bindToView and delivered through observeOnMain. On
 * each Results event it replaces the rows with the query itself, followed by the result titles.
 * Tapping any row passes its text and the "typeahead_search" tag to onItemClick.
 */
package app.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cache.bindToView
import app.search.SearchBus.SearchEvent

import flipboard.activities.FlipboardActivity
import flipboard.gui.bindView
import flipboard.model.SearchResultItem

import resources.Color2
import resources.Id
import resources.Layout

import util.ColorUtils
import util.ContextUtils
import util.observeOnMain

class TypeaheadView(activity: FlipboardActivity, private val onItemClick: ((suggestion: String, usageSubitem: String?) -> Unit)?) {

    private val adapter = TypeaheadAdapter()
    val recyclerView = RecyclerView(activity)

    init {
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        val events = SearchBus.instance
            .asEventObservable()
            .bindToView(recyclerView)
        events.observeOnMain()
            .doOnNext { event ->
                if (event is SearchEvent.Results) {
                    showResults(event.results, event.query)
                }
            }
            .subscribe()
    }

    /**
     * The typed query is always the first row. Titles equal to the lowercased query are dropped,
     * so for query "Cats" with titles "cats" and "cat videos" the rows are "Cats" and "cat
     * videos". A null title becomes an empty row.
     */
    private fun showResults(suggestions: List<SearchResultItem>, query: String) {
        val criteria = mutableListOf<TitleListItem>()
        criteria.add(TitleListItem(query))
        criteria.addAll(suggestions.filter { searchResult -> searchResult.title != query.lowercase() }.map { searchResult -> TitleListItem(searchResult.title.orEmpty()) })
        adapter.items = criteria
        // The whole list is replaced, so every row is rebound.
        adapter.notifyDataSetChanged()
    }

    /**
     * Uses a single view type; every row is a TypeaheadViewHolder showing one title.
     */
    private inner class TypeaheadAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<TypeaheadAdapter.TypeaheadViewHolder>() {
        var items: List<TitleListItem> = emptyList()

        override fun onBindViewHolder(holder: TypeaheadViewHolder, position: Int) {
            holder.bind(items[position].title)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeaheadViewHolder {
            return TypeaheadViewHolder(parent)
        }

        override fun getItemCount() = items.size

        inner class TypeaheadViewHolder constructor(parent: ViewGroup) : androidx.recyclerview.widget.RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(Layout.typeahead_item, parent, false)) {
            private val itemTextView: TextView by bindView(Id.typeahead_item_text)
            private val imageView: ImageView by bindView(Id.typeahead_item_image)

            init {
                // The tint comes from the icon_tint theme attribute of the item's context and is
                // applied once per holder, not on each bind.
                imageView.setColorFilter(ColorUtils.getTintFilter(ContextUtils.getAttrColor(itemView.context, Color2.icon_tint)))
                itemView.setOnClickListener {
                    // Reads the text currently shown, so the click reports the title last bound to
                    // this holder.
                    onItemClick?.invoke(itemTextView.text.toString(), "typeahead_search")
                }
            }

            fun bind(title: String) {
                itemTextView.text = title
            }
        }
    }
}
