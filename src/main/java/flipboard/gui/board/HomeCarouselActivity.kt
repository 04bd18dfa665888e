package flipboard.gui.board

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import explore.ExploreActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.gui.HomeCarouselViewPager
import flipboard.gui.search.SearchPhoneActivity
import flipboard.service.FlipboardManager
import flipboard.service.FollowingChanged
import flipboard.service.User2
import util.bindTo
import util.observeOnMain
import res.Id
import res.Layout
import res.StringResources

/**
 * The home screen: the user's home screen sections (their favorites) side by side in a carousel,
 * one feed per page, with their titles in a strip above; the pages follow changes to those sections
 * (looked at on each resume and follow change). It opens on the section a [Companion.SectionTarget]
 * names, if any. With none it shows a line that says so. Its menu opens explore, search and the settings.
 */
class HomeCarouselActivity : FlipboardActivity() {
    private lateinit var pager: HomeCarouselViewPager
    private var adapter: HomeCarouselAdapter? = null
    private var shownIds: List<String>? = null

    override fun getPageId(): String = "home_carousel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layout.activity_home_carousel)
        pager = findViewById(Id.home_carousel_pager)
        val titles = findViewById<SlidingTitleLayout>(Id.home_carousel_titles)
        titles.onTitleClicked = { position -> pager.scrollToPage(position, TITLE_SCROLL_MILLIS) }
        pager.addOnPageChangeListener(SlidingTitlePageListener(titles))
        showSections()
        intent.getStringExtra(EXTRA_SECTION_TARGET)?.let { remoteId ->
            val position = adapter?.indexOfSection(remoteId) ?: -1
            homeCarouselPager.info("open on section %s: page %d", remoteId, position)
            if (position >= 0) pager.setCurrentItem(position, false)
        }
        // A follow change while the screen is open (the customize sheet's Unfollow) shows at once.
        User2.eventBus.events().filter { it is FollowingChanged }.bindTo(this).observeOnMain().subscribe { showSections() }
    }

    /** Shows the user's home sections, building the pages again when they differ from those shown; the page in front stays where it can. */
    private fun showSections() {
        val sections = FlipboardManager.instance.user.favorites.toList()
        if (sections.map { it.remoteId } == shownIds) return
        val front = shownIds?.getOrNull(pager.currentItem)
        shownIds = sections.map { it.remoteId }
        adapter?.destroy()
        val titles = findViewById<SlidingTitleLayout>(Id.home_carousel_titles)
        findViewById<View>(Id.home_carousel_empty).visibility = if (sections.isEmpty()) View.VISIBLE else View.GONE
        pager.visibility = if (sections.isEmpty()) View.GONE else View.VISIBLE
        titles.visibility = pager.visibility
        val adapter = HomeCarouselAdapter(this, sections, intent.getStringExtra(EXTRA_NAV_FROM) ?: "home") { pager.active }
        this.adapter = adapter
        pager.adapter = adapter
        titles.setTitles(sections.map { it.title.orEmpty() })
        front?.let { adapter.indexOfSection(it) }?.takeIf { it >= 0 }?.let { pager.setCurrentItem(it, false) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_EXPLORE, Menu.NONE, StringResources.home_menu_explore)
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, StringResources.home_menu_search)
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, StringResources.settings_title)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        MENU_EXPLORE -> true.also { startActivity(ExploreActivity.createIntent(this, "home")) }
        MENU_SEARCH -> true.also { SearchPhoneActivity.start(this, null) }
        MENU_SETTINGS -> true.also {
            startActivity(GenericFragmentActivity.newIntent(this, getString(StringResources.settings_title), GenericFragmentActivity.FRAGMENT_SETTINGS, "home"))
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        showSections()
        pager.onActiveChanged(true)
    }

    override fun onPause() {
        pager.onActiveChanged(false)
        super.onPause()
    }

    override fun onDestroy() {
        adapter?.destroy()
        super.onDestroy()
    }

    /** The home screen's view model in the DI graph: it holds the session's Branch link data. */
    class HomeViewModel(val branchRepository: com.flipboard.branch.BranchRepository) : androidx.lifecycle.ViewModel()

    companion object {
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_SECTION_TARGET = "extra_section_target"
        private const val TITLE_SCROLL_MILLIS = 300
        private const val MENU_EXPLORE = 1
        private const val MENU_SEARCH = 2
        private const val MENU_SETTINGS = 3

        /** The followed section the carousel should open on. */
        data class SectionTarget(val remoteId: String)

        fun createIntent(context: Context, navFrom: String): Intent =
            Intent(context, HomeCarouselActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom)

        fun createIntent(context: Context, navFrom: String, sectionTarget: SectionTarget): Intent =
            createIntent(context, navFrom).putExtra(EXTRA_SECTION_TARGET, sectionTarget.remoteId)
    }
}
