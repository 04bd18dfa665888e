/*
 * Holds one item list that backs the grid adapter. setMagazines or setMagazinesAndBoards rebuilds
 * that list and sets fullDataLoaded, and that flag gates drag and "move to top" on own magazines.
 * While the view is attached, board events from the user event bus remove or refresh board tiles
 * on the main thread. Reorders change the list and adapter at once, then send a move request on
 * the IO thread without waiting for it. Tile taps go to the listener given to
 * setItemActionListener.
 */
package app.melsarix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.cache.bindTo
import app.cache.getActivityFromView
import drag.DragCallback
import flipboard.gui.GridSpacingDecoration
import gallenex.GalleNexDialog
import flipboard.gui.MagazineTileView
import flipboard.gui.OverflowMenu
import flipboard.gui.bindView
import flipboard.gui.board.BoardItemActions
import flipboard.gui.board.BoardUsageTracker
import flipboard.gui.board.SectionMenuActions
import flipboard.model.BoardsResponse
import flipboard.model.FlapObjectResult
import flipboard.model.Magazine
import flipboard.model.TocSection
import flipboard.service.BoardUpdatedEvent
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.service.SectionItemEvent
import flipboard.service.SectionUpdatedEvent
import flipboard.service.User2
import flipboard.toolbox.usage.UsageEvent
import rx.DefaultSubscriber
import util.FormatUtils.format
import util.observeOnMain
import util.subscribeOnIo

/**
 * The profile's grid of magazines (own, then contributed) and boards: taps, overflow menus, drag
 * to reorder own magazines, and board updates and removals from the event bus.
 */
class MelsaRixController(private val magazineRecyclerView: RecyclerView, canReorderItems: Boolean, private val hasActionMenu: Boolean, private val onBoardRemovedListener: ((Int) -> Unit)?) {
    /**
     * The inner adapter reads items directly, so every change to items must be followed by a
     * notify call on it.
     */
    private val adapter = GridAdapter()
    /**
     * Positions here are adapter positions. The order is own magazines, an optional header,
     * contributor magazines, another optional header, then boards.
     */
    private val items = ArrayList<MelsaRixItem>()
    private val activity = magazineRecyclerView.getActivityFromView()
    /**
     * Stays null until setItemActionListener is called; taps made while it is null are dropped.
     */
    private var actionListener: ItemActionListener? = null
    /**
     * Tablets use a fixed dimension; phones use the full screen width in pixels.
     */
    private val gridWidth = if (FlipboardManager.instance.isTablet) activity.resources.getDimensionPixelSize(R.dimen.magazine_grid_width) else activity.resources.displayMetrics.widthPixels
    /**
     * Integer division drops the remainder, e.g. a 1080 px width with 320 px tiles gives 3
     * columns.
     */
    private val columnCount = gridWidth / activity.resources.getDimensionPixelSize(R.dimen.magazine_tile_width)
    /**
     * True only after setMagazinesAndBoards; setMagazines clears it. isOwnMagazine requires it,
     * and each tile bind receives it.
     */
    private var fullDataLoaded = false
    /**
     * Set from the board list size, lowered by removals, and reported through
     * onBoardRemovedListener.
     */
    private var boardCount = 0

    /**
     * Receives taps on magazine and board tiles only, never on header rows.
     */
    interface ItemActionListener {
        fun onItemAction(item: MelsaRixItem)
    }

    init {
        val manager = GridLayoutManager(activity, columnCount, LinearLayoutManager.VERTICAL, false)
        magazineRecyclerView.layoutManager = manager
        magazineRecyclerView.addItemDecoration(GridSpacingDecoration(magazineRecyclerView.context, columnCount))
        magazineRecyclerView.adapter = adapter
        // Headers span every column so they start and fill their own row; tiles take one cell.
        // With 3 columns, 4 own magazines use two rows and the header begins a third.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = when {
                adapter.getItemViewType(position) == MelsaRixItem.TYPE_HEADER -> columnCount
                else -> 1
            }
        }
        // A new bus subscription is made on each attach; the detach callback does nothing here.
        magazineRecyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Of the board events, SectionItemEvent removes a tile and SectionUpdatedEvent
                // refetches that board; other subtypes are ignored. Handling runs on the main
                // thread because it changes items and the adapter.
                User2.eventBus.events().ofType(BoardUpdatedEvent::class.java)
                        .bindTo(magazineRecyclerView)
                        .observeOnMain()
                        .doOnNext { event ->
                            when (event) {
                                is SectionItemEvent -> removeBoardItem(event.section)
                                is SectionUpdatedEvent -> loadBoardInfo(event.section)
                                else -> Unit
                            }
                        }
                        .subscribe()
            }

            override fun onViewDetachedFromWindow(view: View) = Unit
        })

        // Without this the grid cannot be dragged at all; canDrag further limits dragging to own
        // magazines.
        if (canReorderItems) {
            val dragCallback = DragCallback(adapter, manager, true)
            ItemTouchHelper(dragCallback).attachToRecyclerView(magazineRecyclerView)
        }
    }

    /**
     * when a board is removed, remove it from the list and report the new number of boards
     */
    private fun removeBoardItem(section: Section?) {
        // A null section or a null remoteId ends the call with no change.
        val remoteId = section?.remoteId ?: return
        // Only the first matching board tile is removed. With no match, the count and the callback
        // are left untouched.
        val item = items.firstOrNull { it is MelsaRixItem.BoardTile && it.boardInfo.remoteid == remoteId } ?: return
        items.remove(item)
        adapter.notifyDataSetChanged()

        // Never goes below zero, so a removal while the count is 0 still reports 0.
        boardCount = (boardCount - 1).coerceAtLeast(0)
        onBoardRemovedListener?.invoke(boardCount)
    }

    /**
     * when a board is updated, get the new information and update the list item with the board.
     */
    private fun loadBoardInfo(section: Section) {
        // The request runs on the IO thread and the result is applied on the main thread, where
        // items may be changed.
        FlipboardManager.instance.flapClient.api.getBoardInfo(section.boardId)
                .subscribeOnIo()
                .observeOnMain()
                .doOnNext {
                    updateBoardItem(section, it)
                }
                .subscribe(DefaultSubscriber<BoardsResponse>())
    }

    /**
     * Replace the item in the list that matches the updated item from the server
     */
    private fun updateBoardItem(section: Section, boardsResponse: BoardsResponse) {
        // Uses the first result cast to TocSection; an empty result list makes first() throw.
        val updatedBoard = boardsResponse.results.first() as TocSection
        val index = items.indexOfFirst {
            it is MelsaRixItem.BoardTile && it.boardInfo.remoteid == section.remoteId
        }
        // If the board tile was removed before the response came back, index is -1 and the
        // response is dropped.
        if (index >= 0) {
            items[index] = MelsaRixItem.BoardTile(updatedBoard)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * position is the adapter position read at tap time, so the list operations below act on the
     * tile's current slot. A header adds no entries, but the menu is still shown.
     */
    private fun showItemMenu(item: MelsaRixItem, position: Int, menuOpener: View) {
        val menu = OverflowMenu(activity, menuOpener)
        when (item) {
            is MelsaRixItem.HeaderRow -> Unit
            is MelsaRixItem.MagazineTile -> {
                val magazine = item.magazine

                // If our own magazine, add a "move to top" item to the menu
                if (isOwnMagazine(item) && position != 0) {
                    menu.addItem(R.string.move_magazine_to_top) {
                        // optimistically reorder before server says it's ok.
                        items.add(0, items.removeAt(position))
                        // A move notification, rather than a full refresh, lets the grid animate
                        // the tile to the top.
                        adapter.notifyItemMoved(position, 0)

                        val anchor: String? = null // null indicates the top of the list
                        FlipboardManager.instance.flapClient.api
                                .moveMagazine(magazine.magazineTarget, anchor)
                                .subscribeOnIo()
                                .subscribe(DefaultSubscriber<FlapObjectResult>())
                    }
                }
                // Built from the magazine's fields; a null remoteid becomes an empty string.
                val section = FlipboardManager.instance.user.findOrCreateSection(magazine.remoteid.orEmpty(), magazine.feedType, magazine.title, magazine.service, magazine.imageURL, false)

                // Add a "Follow" menu item if we are the author of this magazine
                if (FlipboardManager.instance.user.uid == magazine.author.userid) {
                    // Fetch and update start as soon as the menu opens, before the user picks any
                    // entry.
                    SectionFetcher.fetch(section, false, false)
                    section.update() // Immediately update
                    // The magazine title is inserted into the localized follow format string.
                    val followString = format(activity.getString(R.string.follow_magazine_format), magazine.title)
                    menu.addTextItem(followString) {
                        BoardUsageTracker.followMagazine(activity, section, magazine, UsageEvent.MethodEventData.overflow_menu, "profile")
                    }
                    menu.addItem(R.string.edit_magazine) {
                        // The dialog is added under the fragment tag "CreateMag".
                        GalleNexDialog.newInstanceFromSection(section, magazine, UsageEvent.MethodEventData.overflow_menu, "profile").show(activity.supportFragmentManager, "CreateMag")
                    }
                }
                // Shared section actions are appended after the entries above.
                MenuActions.populate(menu, activity, section, UsageEvent.MethodEventData.overflow_menu, "profile", false)
            }
            is MelsaRixItem.BoardTile -> {
                // For boards, use the existing Section or create one with the board feed type
                val section = item.boardInfo
                // Boards without a boardId get no entries.
                if (section.boardId != null) {
                    // Reuses the user's section with the same remoteid. Otherwise it wraps this
                    // TocSection in a new Section whose feed type is set to board.
                    val boardSection = FlipboardManager.instance.user.findSection(section.remoteid.orEmpty())
                            ?: Section(section).apply { tocSection.feedType = Section.TYPE_BOARD }
                    // Boards without a root topic offer follow; boards with one offer topic
                    // editing instead.
                    if (section.rootTopic == null) {
                        menu.addTextItem(format(activity.getString(R.string.follow_magazine_format), section.title)) {
                            BoardItemActions.followBoard(activity, boardSection, UsageEvent.MethodEventData.overflow_menu, "profile")
                        }
                    } else {
                        menu.addItem(R.string.menu_edit_topic) {
                            SectionMenuActions.editTopic(activity, boardSection, UsageEvent.MethodEventData.overflow_menu, "profile")
                        }
                    }
                    MenuActions.populate(menu, activity, boardSection, UsageEvent.MethodEventData.overflow_menu, "profile")
                }
            }
        }
        menu.show()
    }

    /**
     * Headers are filtered out here as well, though header rows are bound to HeaderViewHolder and
     * never get a tile click handler.
     */
    private fun dispatchItemClick(item: MelsaRixItem) {
        val l = actionListener
        if (l != null && (item is MelsaRixItem.MagazineTile || item is MelsaRixItem.BoardTile)) {
            l.onItemAction(item)
        }
    }

    /**
     * Scans in list order and scrolls to the first magazine or board tile whose remoteid matches.
     * With no match, nothing scrolls.
     */
    fun scrollToRemoteId(remoteId: String) {
        items.forEachIndexed { i, item ->
            when {
                item is MelsaRixItem.MagazineTile && item.magazine.remoteid == remoteId -> {
                    magazineRecyclerView.scrollToPosition(i)
                    return
                }
                item is MelsaRixItem.BoardTile && item.boardInfo.remoteid == remoteId -> {
                    magazineRecyclerView.scrollToPosition(i)
                    return
                }
            }
        }
    }

    fun scrollToTop() {
        magazineRecyclerView.scrollToPosition(0)
    }

    /**
     * A null list gives an empty grid. No headers or boards are added, and boardCount is left as
     * it was.
     */
    fun setMagazines(magazines: List<Magazine>?) {
        fullDataLoaded = false
        items.clear()
        magazines?.forEach {
            items += MelsaRixItem.MagazineTile(it)
        }
        adapter.notifyDataSetChanged()
    }

    fun setItemActionListener(listener: ItemActionListener?) {
        actionListener = listener
    }

    /**
     * With 2 own, 3 contributor and 1 board the list becomes [M, M, H, M, M, M, H, B], 8 items.
     * With no own magazines the contributor header is left out: [M, M, M, H, B].
     */
    fun setMagazinesAndBoards(magazineList: List<Magazine>, contributorMagazineList: List<Magazine>, boardList: List<TocSection>) {
        fullDataLoaded = true
        items.clear()
        for (magazine in magazineList) {
            items += MelsaRixItem.MagazineTile(magazine)
        }

        if (contributorMagazineList.isNotEmpty()) {
            // A header is added only when tiles come before it, so the first row is never a
            // header.
            if (items.size > 0) {
                items += MelsaRixItem.HeaderRow(FlipboardManager.instance.appContext.getString(R.string.contributor_magazines_title))
            }
            for (magazine in contributorMagazineList) {
                items += MelsaRixItem.MagazineTile(magazine)
            }
        }

        if (boardList.isNotEmpty()) {
            boardCount = boardList.size

            if (items.size > 0) {
                items += MelsaRixItem.HeaderRow(FlipboardManager.instance.appContext.getString(R.string.smart_magazines_title))
            }
            for (tocSection in boardList) {
                items += MelsaRixItem.BoardTile(tocSection)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * True only with full data loaded, for a magazine tile whose author is the signed-in user.
     * Boards, headers and others' magazines are false.
     */
    private fun isOwnMagazine(melsaRixItem: MelsaRixItem): Boolean {
        return fullDataLoaded && melsaRixItem is MelsaRixItem.MagazineTile && melsaRixItem.magazine.author.userid == FlipboardManager.instance.user.uid
    }

    /**
     * Besides binding, acts as the DragCallback adapter: canDrag, onItemHover and onItemDropped
     * keep items in step with the drag.
     */
    private inner class GridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DragCallback.Adapter {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Magazine and board types share the tile holder; only TYPE_HEADER gets the header
            // layout.
            return if (viewType == MelsaRixItem.TYPE_HEADER) {
                HeaderViewHolder(parent)
            } else {
                TileViewHolder(parent)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].type
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is TileViewHolder -> holder.bind(items[position], position)
                is HeaderViewHolder -> holder.bind(items[position] as MelsaRixItem.HeaderRow)
            }
        }

        /**
         * Reads the item at the holder's current position, so only own magazines can be picked up
         * once full data has loaded.
         */
        override fun canDrag(viewHolder: RecyclerView.ViewHolder): Boolean {
            return isOwnMagazine(items[viewHolder.adapterPosition])
        }

        override fun onItemDropped(draggedPosition: Int, draggedItemViewHolder: RecyclerView.ViewHolder,
                                   dropPosition: Int, dropPositionViewHolder: RecyclerView.ViewHolder) {
            // By drop time, hovering has already moved the item to the holder's current position.
            // The anchor is the tile just before dropPosition: a drop at index 2 anchors after
            // item 1, and a drop at 0 sends null, meaning the top.
            val draggedMagazine = ((items[draggedItemViewHolder.adapterPosition] as MelsaRixItem.MagazineTile).magazine)
            val anchorTarget = when {
                dropPosition == 0 -> null
                else -> ((items[dropPosition - 1] as MelsaRixItem.MagazineTile).magazine).magazineTarget
            }

            FlipboardManager.instance.flapClient.api
                    .moveMagazine(draggedMagazine.magazineTarget, anchorTarget)
                    .subscribeOnIo()
                    .subscribe(DefaultSubscriber<FlapObjectResult>())
        }

        /**
         * Each hover moves the dragged item one step. Dragging from 3 over 1 removes it at 3 and
         * inserts it at 1, shifting items 1 and 2 to 2 and 3.
         */
        override fun onItemHover(draggedViewHolder: RecyclerView.ViewHolder, hoverOverViewHolder: RecyclerView.ViewHolder) {
            val draggedPosition = draggedViewHolder.adapterPosition
            val dropPosition = hoverOverViewHolder.adapterPosition

            items.add(dropPosition, items.removeAt(draggedPosition))
            notifyItemMoved(draggedPosition, dropPosition)
        }

        /**
         * Swipe dismissal does nothing; tiles are only reordered.
         */
        override fun onItemDismissed(position: Int) = Unit

        /**
         * Click listeners are set once at creation, and bind replaces melsaRixItem, so a tap
         * always acts on the item last bound to this recycled view.
         */
        private inner class TileViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(MagazineTileView(parent.context)) {
            private val tileView = itemView as MagazineTileView
            private val actionMenu: View by bindView(R.id.action_menu)
            private lateinit var melsaRixItem: MelsaRixItem

            init {
                tileView.setOnClickListener(this::onTileClick)
                actionMenu.setOnClickListener(this::onActionMenuClick)
            }

            fun bind(melsaRixItem: MelsaRixItem, itemPosition: Int) {
                this.melsaRixItem = melsaRixItem
                val colors = MenuActions.colors()
                // Colors cycle by position; with 5 colors, position 7 uses color index 2.
                val color = colors[itemPosition % colors.size]
                tileView.bind(melsaRixItem, fullDataLoaded, hasActionMenu, color)
            }

            private fun onTileClick(view: View) {
                dispatchItemClick(melsaRixItem)
            }

            private fun onActionMenuClick(view: View) {
                // Read at tap time so moves after binding are respected; NO_POSITION, during
                // pending layout changes, opens no menu.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    showItemMenu(melsaRixItem, position, actionMenu)
                }
            }
        }

        private inner class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.magazine_grid_header, parent, false)) {

            private val headerTextView: TextView by bindView(R.id.header_text)

            fun bind(headerRow: MelsaRixItem.HeaderRow) {
                headerTextView.text = headerRow.title
            }
        }
    }
}
