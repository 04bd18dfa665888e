package presenters

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.SectionItemActions
import app.cache.SocialHelper
import app.topicheader.TopicHeaderView
import com.google.android.material.snackbar.Snackbar
import flipboard.gui.section.Group
import flipboard.gui.section.ItemActionBar
import flipboard.gui.section.ItemCounter
import flipboard.gui.section.Paginator
import flipboard.gui.section.PullToRefreshPage
import flipboard.gui.section.item.StoryTileView
import flipboard.gui.section.item.StoryboardCoverItemView
import flipboard.gui.section.item.TileItemContract
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionFeedViewModel
import flipboard.gui.board.LoadingFailedViewHolder
import flipboard.gui.board.SectionPresenter
import flipboard.model.FeedItem
import flipboard.model.toAudioItem
import flipboard.model.toValidItem
import flipboard.model.toValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User2
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.disposables.Disposable
import res.StringResources
import state.ActiveStateListener
import util.dpToPx
import util.observeOnMain

/**
 * A section's feed as a scrolling list (or, with [columns] above 1, a grid) of its items: title
 * and source. The section's [Paginator] fetches the feed and lays its items out in pages, which
 * the list shows in turn; scrolling to the last page has it fetch more, and a pull down at the top
 * refreshes the feed. While the feed comes, or when it fails or is empty, a line says so.
 * [isHomeCarousel] pages leave the section's title to the carousel; elsewhere it heads the list,
 * [unifiedHeadingHeight] tall when [hasSectionBodyOffset].
 * [openToItem] is scrolled to once it is in the feed. Taps on an item and its action bar go through
 * the section's [SectionItemActions]; with [isFullPageAutoOpen] the first item opens at once. A
 * hidden item leaves the list, with an undo; a muted author's items leave it too.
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
    private val adapter = FeedAdapter()
    private val statusView = TextView(context).apply {
        setPadding(context.dpToPx(16f), context.dpToPx(16f), context.dpToPx(16f), 0)
        visibility = View.GONE
    }
    private val listView = RecyclerView(context).apply {
        layoutManager = GridLayoutManager(context, columns)
        adapter = this@BasicSectionPresenter.adapter
        addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ -> paginator.setSize(view.width, view.height) }
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = onScrolledTo((layoutManager as GridLayoutManager).findLastVisibleItemPosition())
        })
        addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean = false.also { onPull(event) }
        })
    }
    private val pullPage = LayoutInflater.from(context).inflate(res.Layout.pull_to_refresh_page, null) as PullToRefreshPage
    private var pullStartY = -1f
    private val loadingFailedView = LayoutInflater.from(context).inflate(res.Layout.loading_failed, null)
    private val loadingFailed = LoadingFailedViewHolder(loadingFailedView) { itemActions.refresh() }
    private val rootView = FeedView(context)
    private val itemActions = SectionItemActions(context, null, section, null, null, openToItem, rootView, null, navFromType, null)
    private val paginator = Paginator(section, ::showPages, false, { context }, isHomeCarousel, ItemCounter(), navFromType, openedSocialCard)
    private var pages: List<Group> = emptyList()
    private var currentPage = -1
    private var events: Disposable? = null
    private var itemEvents: Disposable? = null
    private var mutes: Disposable? = null
    private var pendingPosition = -1
    private var scrolledToOpenItem = false

    /** The page's view; it hears the home carousel's active state. */
    fun view(): View = rootView

    override fun onCreate(savedState: Bundle?) {
        pendingPosition = savedState?.getInt(KEY_POSITION, -1) ?: -1
        itemEvents = FlipboardManager.instance.user.itemEvents.events().observeOnMain().subscribe { event ->
            if (event is User2.ItemHiddenEvent && pages.any { event.item in it.items }) {
                Snackbar.make(rootView, StringResources.item_hidden, Snackbar.LENGTH_LONG)
                    .setAction(StringResources.undo) { SocialHelper.unhideItem(context, event.item, section) }.show()
            }
            showItems()
        }
        mutes = FlipboardManager.instance.user.statusEvents.events().observeOnMain().subscribe { event ->
            if (event.type == User2.StatusType.MUTED_AUTHORS) showItems()
        }
        events = section.eventBus.events()
            .observeOnMain()
            .subscribe { event ->
                when (event) {
                    is Section.SectionItemEvent.FetchStarted -> if (adapter.itemCount == 0) showStatus(StringResources.section_feed_loading).also { loadingFailed.hide() }
                    is Section.SectionItemEvent.FetchFinished -> {
                        if (!event.isLoadMore && !isHomeCarousel) rootView.bindHeader()
                        showItems()
                    }
                    is Section.SectionItemEvent.FetchFailed -> if (adapter.itemCount == 0) loadingFailed.bind().also { statusView.visibility = View.GONE }
                    else -> Unit
                }
            }
        showItems()
        paginator.restoreState(savedState)
    }

    override fun setPageVisible(visible: Boolean, restoring: Boolean) {
        paginator.entered = visible
    }

    override fun items(): List<FeedItem> = adapter.items

    override fun saveState(): Bundle = paginator.saveState().apply {
        putInt(KEY_POSITION, (listView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition())
    }

    override fun shouldDiscardState(): Boolean = adapter.itemCount == 0

    override fun refreshIfNeeded() {
        if (!section.isFetching) itemActions.refresh()
    }

    override fun onDestroy() {
        events?.dispose()
        itemEvents?.dispose()
        mutes?.dispose()
        paginator.destroy()
    }

    private fun showPages(pages: List<Group>) {
        this.pages = pages
        showItems()
    }

    /** The page of the last row in sight is the paginator's current page. */
    private fun onScrolledTo(lastVisible: Int) {
        val item = adapter.items.getOrNull(lastVisible) ?: return
        val page = pages.indexOfFirst { item in it.items }
        if (page >= 0 && page != currentPage) {
            currentPage = page
            paginator.onPageChangedTo(page)
            paginator.onPageChanged(page)
        }
    }

    /** A pull down at the top of the list shows the pull-to-refresh page; letting go past its mark refreshes. */
    private fun onPull(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> pullStartY = if (listView.canScrollVertically(-1)) -1f else event.y
            MotionEvent.ACTION_MOVE -> if (pullStartY >= 0) {
                pullPage.visibility = View.VISIBLE
                pullPage.willRefresh = event.y - pullStartY > context.dpToPx(PULL_DP)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pullPage.willRefresh && event.actionMasked == MotionEvent.ACTION_UP) itemActions.refresh()
                pullPage.willRefresh = false
                pullPage.visibility = View.GONE
                pullStartY = -1f
            }
        }
    }

    private fun showItems() {
        val user = FlipboardManager.instance.user
        adapter.items = pages.flatMap { it.items }.filter { it !in user.hiddenItems && !section.isHidden(it) && !user.isMuted(it, true) }
        adapter.notifyDataSetChanged()
        when {
            adapter.itemCount > 0 -> statusView.visibility = View.GONE
            section.isLoaded -> showStatus(StringResources.section_feed_empty)
            section.isFetching -> showStatus(StringResources.section_feed_loading)
        }
        if (isFullPageAutoOpen && adapter.items.isNotEmpty()) {
            isFullPageAutoOpen = false
            openItem(adapter.items.first(), listView)
        }
        val openTo = if (scrolledToOpenItem) -1 else adapter.items.indexOfFirst { it.id != null && it.id == openToItem?.id }
        val position = if (pendingPosition >= 0) pendingPosition else openTo
        if (position in 0 until adapter.itemCount) {
            listView.scrollToPosition(position)
            pendingPosition = -1
            scrolledToOpenItem = true
        }
    }

    private fun openItem(item: FeedItem, view: View) {
        val validItem = item.toValidItem() ?: return
        itemActions.openItem(validItem, view, viewModel?.getNavigationSource() ?: navFromType)
    }

    private fun showStatus(text: Int) {
        statusView.setText(text)
        statusView.visibility = View.VISIBLE
    }

    /** The presenter's root: a heading or topic header (outside the carousel), the status line and the list. */
    private inner class FeedView(context: Context) : LinearLayout(context), ActiveStateListener {
        private val header = android.widget.FrameLayout(context)

        init {
            orientation = VERTICAL
            // The list fills the screen below the toolbar, so the paginator is given its size.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (!isHomeCarousel) addView(header).also { bindHeader() }
            addView(statusView)
            addView(loadingFailedView)
            addView(pullPage.apply { visibility = View.GONE })
            addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }

        /**
         * A topic's screen has the topic header (tag, followers, follow and the other buttons, the
         * subsections bar); other sections their title. A section opened by its id alone gets its
         * kind and title with its feed, so the header is made again when a fetch ends.
         */
        fun bindHeader() {
            header.removeAllViews()
            if (section.isTopic()) {
                val subsections = section.meta.subsections?.mapNotNull { it.toValidSectionLink() }
                header.addView(TopicHeaderView(context).apply { setItem(section, null, navFromType, subsections, null) { itemActions.openSubsection(it) } })
            } else {
                header.addView(TextView(context).apply {
                    text = section.title
                    textSize = 22f
                    setTypeface(null, Typeface.BOLD)
                    setPadding(context.dpToPx(16f), context.dpToPx(8f), context.dpToPx(16f), context.dpToPx(8f))
                    if (hasSectionBodyOffset) minHeight = unifiedHeadingHeight
                })
            }
        }

        override fun onActiveChanged(active: Boolean): Boolean {
            setPageVisible(active, true)
            return active
        }
    }

    /** One row per item: its story tile (a storyboard's cover), then its action bar (likes, comments, share, menu); a tap on the tile opens the item. */
    private inner class FeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<FeedItem> = emptyList()

        // A row in sight keeps its view when the list changes, so an ad's view is not detached (which ends its session).
        init { setHasStableIds(true) }

        override fun getItemId(position: Int) = System.identityHashCode(items[position]).toLong()

        override fun getItemCount() = items.size

        /** An ad's row shows its loaded ad view (an MRAID ad); a storyboard shows its cover. */
        override fun getItemViewType(position: Int) = when {
            items[position].adHolder?.mraidView != null -> AD_ROW
            items[position].isStoryBoard -> STORYBOARD
            else -> STORY
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            if (viewType == AD_ROW) return object : RecyclerView.ViewHolder(android.widget.FrameLayout(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dpToPx(300f))
            }) {}
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val tile = if (viewType == STORYBOARD) StoryboardCoverItemView(context) else StoryTileView(context)
                addView(tile, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dpToPx(240f)))
                addView(LayoutInflater.from(context).inflate(res.Layout.feed_item_action_bar, this, false))
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val row = holder.itemView as ViewGroup
            item.adHolder?.mraidView?.let { ad ->
                if (ad.parent === row) return
                (ad.parent as? ViewGroup)?.removeView(ad)
                return row.run { removeAllViews(); addView(ad) }
            }
            (row.getChildAt(0) as TileItemContract).bind(null, section, item)
            // An episode's tile is its play control: a tap plays or pauses it.
            row.getChildAt(0).setOnClickListener { item.toAudioItem()?.let(itemActions::toggleAudio) ?: openItem(item, row) }
            (row.getChildAt(1) as ItemActionBar).apply { itemActions = this@BasicSectionPresenter.itemActions }.bind(section, item)
        }
    }

    private companion object {
        const val KEY_POSITION = "position"
        const val PULL_DP = 80f
        const val STORY = 0
        const val STORYBOARD = 1
        const val AD_ROW = 2
    }
}
