package presenters

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.topicheader.TopicHeaderView
import flipboard.gui.section.ItemActionBar
import flipboard.gui.section.item.StoryTileView
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionFeedViewModel
import flipboard.gui.board.SectionPresenter
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityLauncher
import io.reactivex.rxjava3.disposables.Disposable
import res.StringResources
import state.ActiveStateListener
import util.dpToPx
import util.observeOnMain

/**
 * A section's feed as a scrolling list (or, with [columns] above 1, a grid) of its items: title
 * and source. The feed is fetched the first time the page is shown; while it comes, or when it
 * fails or is empty, a line says so. [isHomeCarousel] pages leave the section's title to the
 * carousel; elsewhere it heads the list, [unifiedHeadingHeight] tall when [hasSectionBodyOffset].
 * [openToItem] is scrolled to once it is in the feed. A tapped item opens on its own screen (with
 * [usageFilter] and [openedSocialCard]); with [isFullPageAutoOpen] the first item opens at once.
 */
class BasicSectionPresenter(
    private val context: FlipboardActivity,
    private val viewModel: SectionFeedViewModel?,
    private val section: Section,
    private val navFromType: String,
    private val openToItem: FeedItem? = null,
    private val usageFilter: UsageEvent.Filter? = null,
    private var isFullPageAutoOpen: Boolean = false,
    private val isHomeCarousel: Boolean = false,
    private val openedSocialCard: Boolean = false,
    private val unifiedHeadingHeight: Int = 0,
    private val hasSectionBodyOffset: Boolean = false,
    columns: Int = 1,
) : SectionPresenter {
    private val adapter = FeedAdapter(section, ::openItem)
    private val statusView = TextView(context).apply {
        setPadding(context.dpToPx(16f), context.dpToPx(16f), context.dpToPx(16f), 0)
        visibility = View.GONE
    }
    private val listView = RecyclerView(context).apply {
        layoutManager = GridLayoutManager(context, columns)
        adapter = this@BasicSectionPresenter.adapter
    }
    private val rootView = FeedView(context)
    private var events: Disposable? = null
    private var pendingPosition = -1
    private var scrolledToOpenItem = false

    /** The page's view; it hears the home carousel's active state. */
    fun view(): View = rootView

    override fun onCreate(savedState: Bundle?) {
        pendingPosition = savedState?.getInt(KEY_POSITION, -1) ?: -1
        events = section.eventBus.events()
            .observeOnMain()
            .subscribe { event ->
                when (event) {
                    is Section.SectionItemEvent.FetchStarted -> if (adapter.itemCount == 0) showStatus(StringResources.section_feed_loading)
                    is Section.SectionItemEvent.FetchFinished -> showItems()
                    is Section.SectionItemEvent.FetchFailed -> if (adapter.itemCount == 0) showStatus(StringResources.section_feed_failed)
                    else -> Unit
                }
            }
        showItems()
    }

    override fun setPageVisible(visible: Boolean, restoring: Boolean) {
        if (visible && !section.isLoaded && !section.isFetching) {
            SectionFetcher.fetch(section, false, false)
        }
    }

    override fun items(): List<FeedItem> = adapter.items

    override fun saveState(): Bundle = Bundle().apply {
        putInt(KEY_POSITION, (listView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition())
    }

    override fun shouldDiscardState(): Boolean = adapter.itemCount == 0

    override fun refreshIfNeeded() {
        if (!section.isFetching) SectionFetcher.fetch(section, false, false)
    }

    override fun onDestroy() {
        events?.dispose()
    }

    private fun showItems() {
        adapter.items = synchronized(section.items) { section.items.toList() }
        adapter.notifyDataSetChanged()
        when {
            adapter.itemCount > 0 -> statusView.visibility = View.GONE
            section.isLoaded -> showStatus(StringResources.section_feed_empty)
            section.isFetching -> showStatus(StringResources.section_feed_loading)
        }
        if (isFullPageAutoOpen && adapter.items.isNotEmpty()) {
            isFullPageAutoOpen = false
            openItem(adapter.items.first())
        }
        val openTo = if (scrolledToOpenItem) -1 else adapter.items.indexOfFirst { it.id != null && it.id == openToItem?.id }
        val position = if (pendingPosition >= 0) pendingPosition else openTo
        if (position in 0 until adapter.itemCount) {
            listView.scrollToPosition(position)
            pendingPosition = -1
            scrolledToOpenItem = true
        }
    }

    private fun openItem(item: FeedItem) {
        val itemId = item.id ?: return
        val navFrom = viewModel?.getNavigationSource() ?: navFromType
        val intent = ActivityLauncher.createDetailIntent(context, itemId, section.remoteId, false, navFrom, openedSocialCard, usageFilter)
        ActivityLauncher.startDetailActivity(context, item, section, intent, REQUEST_ITEM)
    }

    private fun showStatus(text: Int) {
        statusView.setText(text)
        statusView.visibility = View.VISIBLE
    }

    /** The presenter's root: a heading or topic header (outside the carousel), the status line and the list. */
    private inner class FeedView(context: Context) : LinearLayout(context), ActiveStateListener {
        init {
            orientation = VERTICAL
            // A topic's screen has the topic header (tag, followers, follow and the other buttons).
            if (!isHomeCarousel && section.isTopic()) {
                addView(TopicHeaderView(context).apply { setItem(section, null, navFromType, null, null, null) })
            } else if (!isHomeCarousel) {
                addView(TextView(context).apply {
                    text = section.title
                    textSize = 22f
                    setTypeface(null, Typeface.BOLD)
                    setPadding(context.dpToPx(16f), context.dpToPx(8f), context.dpToPx(16f), context.dpToPx(8f))
                    if (hasSectionBodyOffset) minHeight = unifiedHeadingHeight
                })
            }
            addView(statusView)
            addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }

        override fun onActiveChanged(active: Boolean): Boolean {
            setPageVisible(active, true)
            return active
        }
    }

    /** One row per item: its story tile, then its action bar (likes, comments, share, menu); a tap on the tile opens the item. */
    private class FeedAdapter(private val section: Section, private val onItemClick: (FeedItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<FeedItem> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(StoryTileView(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dpToPx(240f)))
                addView(LayoutInflater.from(context).inflate(res.Layout.feed_item_action_bar, this, false))
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val row = holder.itemView as ViewGroup
            (row.getChildAt(0) as StoryTileView).apply {
                bind(null, section, item)
                setOnClickListener { onItemClick(item) }
            }
            (row.getChildAt(1) as ItemActionBar).bind(section, item)
        }
    }

    private companion object {
        const val KEY_POSITION = "position"
        const val REQUEST_ITEM = 20034
    }
}
