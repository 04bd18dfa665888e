package flipboard.gui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ActivityLauncher
import res.StringResources
import util.dpToPx

/**
 * Search: as the user types, the sections they follow whose titles match, then the stories
 * already fetched into those sections whose titles match. A section opens in the home carousel,
 * a story on its own screen. The query may come with the intent ("search_text").
 */
class SearchPhoneActivity : FlipboardActivity() {
    private val adapter = ResultAdapter()

    override fun getPageId(): String = "search"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = dpToPx(16f)
        val box = EditText(this).apply {
            hint = getString(StringResources.search_hint)
            setSingleLine()
            setPadding(padding, padding, padding, padding)
        }
        val results = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@SearchPhoneActivity)
            adapter = this@SearchPhoneActivity.adapter
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(box)
            addView(results, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        box.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) = search(s?.toString().orEmpty())
        })
        box.setText(intent.getStringExtra(EXTRA_SEARCH_TEXT).orEmpty())
    }

    private fun search(query: String) {
        val text = query.trim()
        val sections = FlipboardManager.instance.user.getSections()
        adapter.results = if (text.isEmpty()) emptyList() else
            sections.filter { it.title.orEmpty().contains(text, ignoreCase = true) }.map { Result(it, null) } +
                sections.flatMap { section ->
                    synchronized(section.items) { section.items.toList() }
                        .filter { it.title.orEmpty().contains(text, ignoreCase = true) }
                        .map { Result(section, it) }
                }
        adapter.notifyDataSetChanged()
    }

    private fun open(result: Result) {
        val item = result.item
        val itemId = item?.id
        if (item == null || itemId == null) {
            startActivity(HomeCarouselActivity.createIntent(this, "search", HomeCarouselActivity.Companion.SectionTarget(result.section.remoteId)))
        } else {
            val intent = ActivityLauncher.createDetailIntent(this, itemId, result.section.remoteId, false, "search", false, null)
            ActivityLauncher.startDetailActivity(this, item, result.section, intent, REQUEST_ITEM)
        }
    }

    /** A matching section (no [item]) or a matching story of [section]. */
    private class Result(val section: Section, val item: FeedItem?)

    private inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var results: List<Result> = emptyList()

        override fun getItemCount() = results.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val padding = dpToPx(16f)
            val row = TextView(parent.context).apply {
                setPadding(padding, padding, padding, padding)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val result = results[position]
            (holder.itemView as TextView).text = result.item?.title ?: getString(StringResources.search_section_result, result.section.title)
            holder.itemView.setOnClickListener { open(result) }
        }
    }

    companion object {
        private const val EXTRA_SEARCH_TEXT = "search_text"
        private const val REQUEST_ITEM = 20034

        /** Opens search, with [query] typed in when given. */
        fun start(context: Context, query: String?) {
            context.startActivity(Intent(context, SearchPhoneActivity::class.java).putExtra(EXTRA_SEARCH_TEXT, query))
        }
    }
}
