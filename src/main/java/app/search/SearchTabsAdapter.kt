/*
 * Supplies a ViewPager with one vertical RecyclerView per search category tab, each driven by a
 * SearchResultAdapter that receives this adapter's callbacks. Callers fill the per-tab lists
 * through getPageItems, and instantiateItem hands the list for its position to that page's
 * adapter. Destroyed pages go into a view cache and are reused by later instantiations. tabViews
 * tracks which adapter is live at each position, so callers can update a shown tab through
 * getTabAdapter.
 */
package app.search

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.FlipboardActivity
import flipboard.model.SearchResultItem
import flipboard.service.FlipboardSettings

import resources.StringResources

import util.ViewCache

class SearchTabsAdapter(
    private val activity: FlipboardActivity,
    private val seeMoreSearch: ((pageIndex: String, searchQuery: String, seeMoreType: Int) -> Unit),
    private val seeMoreNavigate: ((identifier: String) -> Unit),
    private val seeMoreSocial: ((query: String, pageIndex: Int) -> Unit),
    private val onItemClickedInTab: ((cardPosition: Int, searchResult: SearchResultItem) -> Unit),
    private val onSocialMoreItemClicked: ((String) -> Unit),
    private val reachEndOfList: (() -> Unit)
) : androidx.viewpager.widget.PagerAdapter() {

    /**
     * One list per page, sized to PAGE_COUNT and starting empty. It is read only when a page is
     * instantiated, so an entry replaced afterwards reaches an already-shown tab only through
     * getTabAdapter.
     */
    private val pageItems: MutableList<List<SearchListItem>> = MutableList(PAGE_COUNT) { emptyList() }
    private var viewCache = ViewCache<Class<*>>(1, 3)
    /**
     * Holds adapters only for pages between instantiateItem and destroyItem; any other position is
     * absent.
     */
    private val tabViews = HashMap<Int, SearchResultAdapter>()

    companion object {

        // Read once, when the companion object is initialised, so every position constant below
        // stays fixed after that.
        private val STORY_SEARCH_ENABLED: Boolean = FlipboardSettings.get().enableStorySearch

        // With story search on, the positions are story 1, topic 2, magazine 3, profile 4, social
        // 5 and PAGE_COUNT 6. With it off, STORY_POSITION is -1 and the rest shift down to topic 1
        // through social 4, with PAGE_COUNT 5. Position 0 matches no category in either case.
        val FIRST_TAB_POSITION = if (STORY_SEARCH_ENABLED) 0 else -1
        val STORY_POSITION = if (STORY_SEARCH_ENABLED) 1 else -1
        val TOPIC_POSITION = FIRST_TAB_POSITION + 2
        val MAGAZINE_POSITION = FIRST_TAB_POSITION + 3
        val PROFILE_POSITION = FIRST_TAB_POSITION + 4
        val SOCIAL_POSITION = FIRST_TAB_POSITION + 5
        val PAGE_COUNT = FIRST_TAB_POSITION + 6
    }

    /**
     * Parks the RecyclerView in the cache before detaching it, so the next instantiateItem can
     * reuse it together with its existing SearchResultAdapter.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        tabViews.remove(position)
        viewCache.put(RecyclerView::class.java, `object`)
        container.removeView(`object` as View)
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Position 0 and any position without a category fall through to the default title.
        val titleId = when(position) {
            STORY_POSITION -> StringResources.search_tab_stories
            TOPIC_POSITION -> StringResources.search_tab_topics
            MAGAZINE_POSITION -> StringResources.search_tab_magazines
            PROFILE_POSITION -> StringResources.search_tab_profiles
            SOCIAL_POSITION -> StringResources.search_tab_social
            else -> StringResources.search_tab_default
        }
        // Kotlin's uppercase() is locale-invariant, so titles are upper-cased the same way in
        // every locale.
        return activity.resources.getString(titleId).uppercase()
    }

    /**
     * Inverse of positionOf; returns null for position 0 and for any position outside the category
     * tabs.
     */
    fun categoryAt(position: Int): String? {
        return when (position) {
            STORY_POSITION -> "story"
            TOPIC_POSITION -> "topic"
            MAGAZINE_POSITION -> "magazine"
            PROFILE_POSITION -> "profile"
            SOCIAL_POSITION -> "social"
            else -> null
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A cached view already carries a layout manager and a SearchResultAdapter, so both are
        // created only when the cache is empty.
        var tabView: RecyclerView? = viewCache.get(RecyclerView::class.java, RecyclerView::class.java)
        if (tabView == null) {
            tabView = RecyclerView(activity)
            tabView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            tabView.adapter = SearchResultAdapter(
                seeMoreSearch,
                seeMoreNavigate,
                seeMoreSocial,
                onItemClickedInTab,
                onSocialMoreItemClicked,
                reachEndOfList
            )
        }
        (tabView.adapter as SearchResultAdapter).setItems(pageItems[position])
        // A reused view may still hold the scroll offset of the tab it last showed.
        tabView.scrollToPosition(0)  // Scroll back to top
        tabViews[position] = tabView.adapter as SearchResultAdapter
        container.addView(tabView)
        return tabView
    }

    /**
     * Unknown names return -1. With story search off, "story" also yields -1 because
     * STORY_POSITION is -1.
     */
    fun positionOf(category: String) = when (category) {
        "story" -> STORY_POSITION
        "topic" -> TOPIC_POSITION
        "magazine" -> MAGAZINE_POSITION
        "profile" -> PROFILE_POSITION
        "social" -> SOCIAL_POSITION
        else -> -1
    }

    override fun getCount() = PAGE_COUNT

    /**
     * instantiateItem returns the RecyclerView itself, so the page object and its view match by
     * identity.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    /**
     * Returns null for any tab that is not currently instantiated.
     */
    fun getTabAdapter(tabPosition: Int) = tabViews[tabPosition]

    fun getPageItems() = pageItems
}
