/*
 * An activity that builds its views in code: a search box above a frame with four panes, of which
 * show() keeps exactly one visible. Each non-blank edit starts a server search whose answer is
 * published on SearchBus for the typeahead pane. Submitting fills the tab adapter's pages and
 * switches to them. Both paths drop an answer whose query no longer matches the box. Picking a
 * suggestion or typeahead row, the keyboard's search action and the intent extra all lead to
 * submit().
 */
package flipboard.gui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.di.DeepLinkSource
import app.search.SearchBus
import app.search.SearchResultListItem
import app.search.SearchTabsAdapter
import app.search.SuggestionsView
import app.search.TitleListItem
import app.search.TypeaheadView
import com.google.android.material.tabs.TabLayout
import dagger.hilt.EntryPoints
import flap.comments.SearchResultCategory
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionLauncher
import flipboard.service.AppPreferences
import json.JsonUtil
import json.TypeToken
import kotlinx.coroutines.launch
import res.StringResources
import util.dpToPx

/**
 * Search: the recent and trending searches before a query, the server's typeahead results as the
 * query changes, and on submit the results in tabs by category; a result opens its section. The
 * query may come with the intent ("search_text"); a submitted one is kept among the recent searches.
 */
class SearchPhoneActivity : FlipboardActivity() {
    /**
     * Every lateinit field is assigned in onCreate before show() or any listener reads it.
     */
    private lateinit var box: EditText
    private lateinit var suggestions: SuggestionsView
    private lateinit var typeahead: TypeaheadView
    private lateinit var tabs: SearchTabsAdapter
    private lateinit var results: LinearLayout
    private lateinit var empty: TextView
    /**
     * Resolved through the Hilt entry point on the first search, not at construction.
     */
    private val service by lazy { EntryPoints.get(applicationContext, DeepLinkSource::class.java).socialService() }

    override fun getPageId(): String = "search"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = dpToPx(16f)
        // setText fires the text watcher first, starting a typeahead search, before submit starts
        // its own. The watcher's answer only publishes to the bus and never switches panes, so the
        // results pane stays once shown.
        val pick = { text: String, _: String? -> box.setText(text); submit(text) }
        box = EditText(this).apply {
            hint = getString(StringResources.search_hint)
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setPadding(padding, padding, padding, padding)
            // Returns true for any editor action, consuming it, and submits the box's current
            // text.
            setOnEditorActionListener { _, _, _ -> true.also { submit(text.toString()) } }
        }
        suggestions = SuggestionsView(this, pick)
        typeahead = TypeaheadView(this, pick)
        // Only the result-click callback acts: it opens the chosen result's section; the other
        // callbacks do nothing.
        tabs = SearchTabsAdapter(this, { _, _, _ -> }, {}, { _, _ -> }, { _, item ->
            SectionLauncher.fromSearchResult(item).startSection(this, "search", isFromSearch = true)
        }, {}, {})
        val pager = ViewPager(this).apply { id = View.generateViewId(); adapter = tabs }
        results = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TabLayout(this@SearchPhoneActivity).apply { tabMode = TabLayout.MODE_SCROLLABLE; setupWithViewPager(pager) })
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        empty = TextView(this).apply { setPadding(padding, padding, padding, padding) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(box)
            addView(FrameLayout(this@SearchPhoneActivity).apply {
                listOf(suggestions.recyclerView, typeahead.recyclerView, results, empty).forEach { addView(it) }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        show(suggestions.recyclerView)
        box.doAfterTextChanged { text ->
            val query = text.toString().trim()
            if (query.isEmpty()) show(suggestions.recyclerView) else {
                show(typeahead.recyclerView)
                // An answer that comes after the query changed again is dropped.
                search(query) { found ->
                    if (query == box.text.toString().trim()) SearchBus.instance.publish(SearchBus.SearchEvent.Results(found.flatMap { it.searchResultItems.orEmpty() }, query))
                }
            }
        }
        // A missing or blank extra leaves the suggestions showing.
        intent.getStringExtra(EXTRA_SEARCH_TEXT)?.takeIf { it.isNotBlank() }?.let { pick(it, null) }
    }

    /** Shows [view] in the area under the search box, in place of the others. */
    private fun show(view: View) = listOf(suggestions.recyclerView, typeahead.recyclerView, results, empty).forEach {
        it.visibility = if (it === view) View.VISIBLE else View.GONE
    }

    /** Asks the server for [query] in every category; [then] gets the categories found (none on failure). */
    private fun search(query: String, then: (List<SearchResultCategory>) -> Unit) = lifecycleScope.launch {
        // A thrown error or a null body both yield an empty list, so [then] always runs once the
        // call ends.
        then(runCatching { service.searchSections(query, "").body()?.stream }.getOrNull().orEmpty())
    }

    /** Keeps [text] first among the recent searches, then shows its results: all on the first tab, each category on its own. */
    private fun submit(text: String) {
        val query = text.trim()
        if (query.isEmpty()) return
        val prefs = AppPreferences.get()
        // A blank stored value counts as no history.
        val recent = prefs.getString(KEY_RECENT, null)?.takeIf { it.isNotBlank() }?.let { JsonUtil.listFromJson(it, TypeToken<List<String>>()) }.orEmpty()
        // The query moves to the front and any earlier copy is removed: with history [a, b, c] and
        // query b, the result is [b, a, c]. Only the newest MAX_RECENT entries are kept.
        prefs.edit().putString(KEY_RECENT, JsonUtil.toJson((listOf(query) + (recent - query)).take(MAX_RECENT))).apply()
        SearchBus.instance.publish(SearchBus.SearchEvent.RecentSearchesChanged)
        search(query) { found ->
            if (query != box.text.toString().trim()) return@search
            val pages = tabs.getPageItems()
            // Every page is cleared first so rows from the previous query do not remain in tabs
            // this answer leaves empty.
            pages.indices.forEach { pages[it] = emptyList() }
            found.filter { !it.searchResultItems.isNullOrEmpty() }.forEach { category ->
                val rows = category.searchResultItems.orEmpty().map { SearchResultListItem(it) }
                // Page 0 collects every non-empty category in server order, each under its title
                // row.
                pages[0] = pages[0] + TitleListItem(category.categoryTitle.orEmpty()) + rows
                // Only a position above 0 gets its own page, so page 0 keeps the combined list.
                tabs.positionOf(category.category.orEmpty()).takeIf { it > 0 }?.let { pages[it] = rows }
            }
            pages.indices.forEach { tabs.getTabAdapter(it)?.setItems(pages[it]) }
            tabs.notifyDataSetChanged()
            empty.text = getString(StringResources.search_no_results, query)
            // Page 0 is empty only when no category had items.
            show(if (pages[0].isEmpty()) empty else results)
        }
    }

    companion object {
        private const val EXTRA_SEARCH_TEXT = "search_text"
        private const val KEY_RECENT = "recent_search_suggestions"
        private const val MAX_RECENT = 10

        /** Opens search, with [query] typed in when given. */
        fun start(context: Context, query: String?) {
            // A null query still adds the extra, and onCreate then ignores it.
            context.startActivity(Intent(context, SearchPhoneActivity::class.java).putExtra(EXTRA_SEARCH_TEXT, query))
        }
    }
}
