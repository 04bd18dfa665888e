package flipboard.gui

import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardActivity
import flipboard.model.ContentDrawerListItemSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import presenters.BasicSectionPresenter
import ql.Id
import res.StringResources

/**
 * The explore tab's pages: first a list of all the content guide's sections (a tap goes to that
 * section's page), then one page per section with its feed.
 */
class ExploreAdapter(private val activity: FlipboardActivity) : RecyclerView.Adapter<ExploreViewHolder>() {
    private var overview = ExploreViewItem(activity.getString(StringResources.explore_all_tab), TAB_ALL, emptyList())
    private val pages = mutableListOf<SectionTabPage>()

    init {
        // Nothing takes this adapter off the pager, so the pages still bound are released with the activity.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = pages.forEach { it.release() }
        })
    }

    /** Opens a page by position; set by the pager's owner. */
    var onOpenPage: (Int) -> Unit = {}

    fun submitSections(sections: List<ContentDrawerListItemSection>) {
        overview = ExploreViewItem(overview.title, overview.groupId, sections)
        notifyDataSetChanged()
    }

    /** The page of the tab named [tabName] (a section id, or "all"); -1 when there is none. */
    fun indexOfTab(tabName: String): Int =
        if (tabName == TAB_ALL) 0 else overview.itemList.indexOfFirst { it.remoteid == tabName }.let { if (it < 0) -1 else it + 1 }

    fun getTabTitle(position: Int): String = if (position == 0) overview.title else overview.itemList[position - 1].title.orEmpty()

    override fun getItemCount(): Int = overview.itemList.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_LIST else TYPE_FEED

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreViewHolder {
        if (viewType == TYPE_LIST) {
            val page = FrameLayout(activity).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
            page.addView(ListView(activity).apply { id = Id.explore_tab_list_view })
            return ExploreViewHolder.ListViewHolder(page)
        }
        return ExploreViewHolder.PresenterViewHolder(SectionTabPage().also { pages.add(it) })
    }

    override fun onViewRecycled(holder: ExploreViewHolder) {
        (holder as? ExploreViewHolder.PresenterViewHolder)?.let { (it.presenter as SectionTabPage).release() }
    }

    override fun onBindViewHolder(holder: ExploreViewHolder, position: Int) {
        when (holder) {
            is ExploreViewHolder.ListViewHolder -> {
                holder.listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, overview.itemList.map { it.title.orEmpty() })
                holder.listView.setOnItemClickListener { _, _, row, _ -> onOpenPage(row + 1) }
            }
            is ExploreViewHolder.PresenterViewHolder -> (holder.presenter as SectionTabPage).bind(overview.itemList[position - 1])
        }
    }

    /** A section's feed as an explore page; bound to a new section when the pager reuses it. */
    private inner class SectionTabPage : TabPage {
        override val view = FrameLayout(activity).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        private var feed: BasicSectionPresenter? = null

        fun bind(item: ContentDrawerListItemSection) {
            feed?.onDestroy()
            feed = null
            view.removeAllViews()
            val remoteId = item.remoteid ?: return
            val section = FlipboardManager.instance.user.findSection(remoteId) ?: Section(item)
            feed = BasicSectionPresenter(activity, null, section, "explore").also {
                it.onCreate(null)
                view.addView(it.view())
                it.setPageVisible(true, false)
            }
        }

        fun release() {
            feed?.onDestroy()
            feed = null
            view.removeAllViews()
        }

        override fun onPause() {
            feed?.setPageVisible(false, true)
        }

        override fun openTab(tabName: String?, navFrom: String?) = Unit
    }

    private companion object {
        const val TAB_ALL = "all"
        const val TYPE_LIST = 0
        const val TYPE_FEED = 1
    }
}
