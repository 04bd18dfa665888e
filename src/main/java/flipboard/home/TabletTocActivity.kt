package flipboard.home

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.melsarix.MelsaRixController
import app.melsarix.MelsaRixItem
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionLauncher
import flipboard.model.BoardsResponse
import res.R
import util.observeOnMain
import util.subscribeOnIo
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import res.StringResources
import util.dpToPx

/**
 * The tablet home: a table of contents with a heading page and, after it, a grid of tiles, one
 * per followed section; a tile opens the carousel of feeds on its section, or the section's own
 * screen when it is not on home. The last tile opens the grid of the user's magazines and boards.
 * [StartPage.OPEN_TILES_PAGE] opens on the tiles.
 */
class TabletTocActivity : FlipboardActivity() {
    /** Where the table of contents opens. */
    enum class StartPage { COVER_PAGE, OPEN_TILES_PAGE }

    override fun getPageId(): String = "toc"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sections = FlipboardManager.instance.user.getSections().toList()
        val grid = RecyclerView(this)
        val layoutManager = GridLayoutManager(this, COLUMNS)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (position == 0) COLUMNS else 1
        }
        grid.layoutManager = layoutManager
        grid.adapter = TocAdapter(sections)
        setContentView(grid)
        val startPage = intent.getSerializableExtra(EXTRA_START_PAGE) as StartPage? ?: StartPage.COVER_PAGE
        if (startPage == StartPage.OPEN_TILES_PAGE && sections.isNotEmpty()) layoutManager.scrollToPositionWithOffset(1, 0)
    }

    /** A home section opens the carousel on its page; a section that is not on home opens its own screen. */
    private fun openSection(section: Section) {
        if (FlipboardManager.instance.user.favorites.any { it.remoteId == section.remoteId }) {
            startActivity(HomeCarouselActivity.createIntent(this, "toc", HomeCarouselActivity.Companion.SectionTarget(section.remoteId)))
        } else SectionLauncher.fromSection(section).startSectionFromNav(this, "toc")
    }

    /** The grid of the user's magazines (own, then contributed to) and boards, from the server; a tile opens its magazine or board. */
    private fun openMagazines() {
        val grid = RecyclerView(this)
        val controller = MelsaRixController(grid, true, true, null)
        controller.setItemActionListener(object : MelsaRixController.ItemActionListener {
            override fun onItemAction(item: MelsaRixItem) {
                val user = FlipboardManager.instance.user
                val section = when (item) {
                    is MelsaRixItem.MagazineTile -> item.magazine.let { user.findOrCreateSection(it.remoteid.orEmpty(), it.feedType, it.title, it.service, it.imageURL, false) }
                    is MelsaRixItem.BoardTile -> Section(item.boardInfo)
                    else -> return
                }
                SectionLauncher.fromSection(section).startSectionFromNav(this@TabletTocActivity, "toc")
            }
        })
        AlertDialog.Builder(this).setTitle(R.string.toc_magazines).setView(grid).show()
        val api = FlipboardManager.instance.flapClient.api
        api.getMagazines().subscribeOnIo().observeOnMain().subscribe({ response ->
            FlipboardManager.instance.user.magazines = response.magazines
            FlipboardManager.instance.user.contributorMagazines = response.contributorMagazines
            api.getBoards().subscribeOnIo().observeOnMain().onErrorReturnItem(BoardsResponse()).subscribe { boards ->
                controller.setMagazinesAndBoards(response.magazines, response.contributorMagazines, boards.results)
            }
        }, {})
    }

    /** The heading (how many sections, or that there are none) first, then one tile per section. */
    private inner class TocAdapter(private val sections: List<Section>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = sections.size + 2

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val padding = dpToPx(16f)
            val view = TextView(parent.context).apply {
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(if (viewType == 0) 200f else 140f))
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemViewType(position: Int) = if (position == 0) 0 else if (position == sections.size + 1) 2 else 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as TextView
            if (position == 0) {
                view.textSize = 28f
                view.text = if (sections.isEmpty()) getString(StringResources.home_no_sections)
                else getString(StringResources.toc_section_count, sections.size)
                return
            }
            if (position == sections.size + 1) {
                view.setText(R.string.toc_magazines)
                view.setOnClickListener { openMagazines() }
                return
            }
            val section = sections[position - 1]
            view.text = section.title
            view.textSize = 18f
            view.setTypeface(null, Typeface.BOLD)
            view.setBackgroundColor(TILE_COLORS[(position - 1) % TILE_COLORS.size])
            view.setOnClickListener { openSection(section) }
        }
    }

    companion object {
        private const val EXTRA_START_PAGE = "extra_start_page"
        private const val COLUMNS = 3
        private val TILE_COLORS = intArrayOf(0xFFB3E5FC.toInt(), 0xFFC8E6C9.toInt(), 0xFFFFE0B2.toInt(), 0xFFE1BEE7.toInt())

        fun createIntent(context: Context): Intent = Intent(context, TabletTocActivity::class.java)

        fun createIntent(context: Context, startPage: StartPage): Intent = createIntent(context).putExtra(EXTRA_START_PAGE, startPage)
    }
}
