/*
 * Shows recent and trending search suggestions in a vertical RecyclerView, with a header row
 * before each non-empty group. Trending entries are fetched once at construction and kept in
 * suggestions. Recent searches are re-read as JSON from preferences on every loadSuggestions call,
 * which runs at construction and again whenever SearchBus reports RecentSearchesChanged. Tapping a
 * suggestion passes its text and a recent or trending usage tag to onItemClick. The clear control
 * on the recent header wipes the stored history, removes those rows and publishes a clear-history
 * event.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cache.bindToView
import app.search.SearchBus.SearchEvent

import flipboard.activities.FlipboardActivity
import flipboard.model.SuggestedSearchItem
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager

import json.JsonUtil
import json.TypeToken

import resources.Id
import resources.Layout
import resources.StringResources

import util.ContextUtils

/**
 * View types used by SuggestionAdapter; a row whose item is a header title uses HEADER_TYPE.
 */
private const val SUGGESTION_TYPE = 1
private const val HEADER_TYPE = 0

class SuggestionsView(private val activity: FlipboardActivity, private val onItemClick: ((suggestion: String, usageSubitem: String?) -> Unit)?) {

    private val adapter: SuggestionAdapter
    val recyclerView = RecyclerView(activity)
    /**
     * Trending header plus trending entries, filled once in init and not changed afterwards; it
     * forms the tail of each list shown.
     */
    private val suggestions = mutableListOf<SuggestedSearchItem>()

    init {
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        adapter = SuggestionAdapter()
        recyclerView.adapter = adapter

        FlipboardManager.instance.getTrendingSearches()
            .filter(String::isNotEmpty)
            .let {
                // Blank trending strings are dropped first, so the header is added only when at
                // least one real entry remains.
                if (it.isNotEmpty()) {
                    suggestions.add(SuggestedSearchItem(activity.resources.getString(StringResources.trending_searches_title), true, SuggestedSearchItem.TYPE_TRENDING))
                    suggestions.addAll(it.map { sug -> SuggestedSearchItem(sug, false, SuggestedSearchItem.TYPE_TRENDING) })
                }
            }

        // Must run after the trending entries are built, because loadSuggestions appends
        // suggestions after the recent ones.
        loadSuggestions()

        // Reload the list whenever the recent searches change
        SearchBus.instance
            .asEventObservable()
            .bindToView(recyclerView)
            .filter { event -> event is SearchEvent.RecentSearchesChanged }
            .doOnNext { loadSuggestions() }
            .subscribe()
    }

    /**
     * Rebuilds the full list with the recent header and entries first, then the trending block.
     * For stored ["a","b"] and one trending entry "x", the rows are recent header, a, b, trending
     * header, x. A missing or blank preference, or an empty JSON list, yields no recent section.
     */
    private fun loadSuggestions() {
        val recentSuggestions = mutableListOf<SuggestedSearchItem>()

        ContextUtils.readString(AppPreferences.get(), "recent_search_suggestions")?.let { json ->
            if (json.isNotBlank()) {
                val list: List<String> = JsonUtil.listFromJson(json, TypeToken<List<String>>())
                if (list.isNotEmpty()) {
                    recentSuggestions.add(SuggestedSearchItem(activity.resources.getString(StringResources.recent_searches_title), true, SuggestedSearchItem.TYPE_RECENT))
                    recentSuggestions.addAll(list.map { sug -> SuggestedSearchItem(sug, false, SuggestedSearchItem.TYPE_RECENT) })
                }
            }
        }
        recentSuggestions.addAll(suggestions)
        // A new list is built on each call, and the whole view is rebound rather than updated row
        // by row.
        adapter.resultList = recentSuggestions
        adapter.notifyDataSetChanged()
    }

    /**
     * Relies on the recent rows, header included, coming before every trending row, so they form
     * one block starting at index 0. The empty string stored here counts as blank in
     * loadSuggestions, so a later reload shows no recent section.
     */
    fun clearHistory() {
        // Remove recent searches from storage
        FlipboardManager.instance.sharedPreferences.edit().putString("recent_search_suggestions", "").apply()
        // Must be read from the old list before it is replaced. In the example above the last
        // recent row is at index 2, so 3 rows are removed. With no recent rows the index is -1 and
        // the removed range is empty.
        val criteriaIndex = adapter.resultList.indexOfLast { suggestedSearchItem ->
            suggestedSearchItem.type == SuggestedSearchItem.TYPE_RECENT
        }
        adapter.resultList = suggestions

        // Remove suggestions on screen
        adapter.notifyItemRangeRemoved(0, criteriaIndex + 1)

        // Tells other SearchBus listeners that the history was cleared, after the rows are already
        // gone.
        SearchBus.publishClearHistoryEvent(null, null, "clear_search_history")
    }

    /**
     * Binds one list that mixes header rows and suggestion rows. getItemViewType decides which
     * holder a position gets, and onCreateViewHolder treats every type other than SUGGESTION_TYPE
     * as a header.
     */
    private inner class SuggestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var resultList: List<SuggestedSearchItem> = emptyList()

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when {
                // Holders are matched by class, so a header row receives only its text.
                holder is HeaderViewHolder -> holder.bind(resultList[position].itemText)
                holder is SuggestionViewHolder -> holder.bind(resultList[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == SUGGESTION_TYPE) {
                SuggestionViewHolder(parent)
            } else {
                HeaderViewHolder(parent)
            }
        }

        override fun getItemCount() = resultList.size

        override fun getItemViewType(position: Int): Int = if (resultList[position].isHeaderTitle) HEADER_TYPE else SUGGESTION_TYPE

        private inner class HeaderViewHolder constructor(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(Layout.suggested_header_item, parent, false)) {
            private val titleView: TextView = itemView.findViewById<TextView>(Id.suggested_header_title_text)
            /**
             * The clear control is wired once per holder and calls clearHistory on the outer view.
             */
            private val clearView: TextView = itemView.findViewById<TextView>(Id.suggested_header_clear_text).apply { setOnClickListener { clearHistory() } }

            fun bind(text: String) {
                titleView.text = text
                // Visibility is set on every bind because a holder can be reused between the
                // recent and trending headers. Only the header whose text equals the
                // recent-searches title shows the clear control.
                clearView.visibility = if (text == activity.resources.getString(StringResources.recent_searches_title)) View.VISIBLE else View.GONE
            }
        }

        private inner class SuggestionViewHolder constructor(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(Layout.suggested_item, parent, false)) {
            private val itemTextView: TextView = itemView.findViewById<TextView>(Id.suggested_item_text_view)
            /**
             * Null until the first bind, so a click on an unbound holder does nothing.
             */
            private var currentQuery: String? = null

            init {
                itemView.setOnClickListener {
                    currentQuery?.let { currentQuery ->
                        onItemClick?.invoke(itemTextView.text.toString(), currentQuery)
                    }
                }
            }

            fun bind(suggestedSearchItem: SuggestedSearchItem) {
                itemTextView.text = suggestedSearchItem.itemText
                // Usage tag passed to onItemClick: recent rows report "recent_search", and every
                // other row reports "trending_search".
                currentQuery = if (suggestedSearchItem.type == SuggestedSearchItem.TYPE_RECENT) "recent_search" else "trending_search"
            }
        }
    }
}
