package flipboard.gui.board

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.gui.HomeCarouselViewPager
import flipboard.service.FlipboardManager
import res.Id
import res.Layout

/**
 * The home screen: the user's followed sections side by side in a carousel, one feed per page,
 * with their titles in a strip above. It opens on the section a [Companion.SectionTarget] names,
 * if any. With no followed section it shows a line that says so.
 */
class HomeCarouselActivity : FlipboardActivity() {
    private lateinit var pager: HomeCarouselViewPager
    private var adapter: HomeCarouselAdapter? = null

    override fun getPageId(): String = "home_carousel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layout.activity_home_carousel)
        pager = findViewById(Id.home_carousel_pager)
        val titles = findViewById<SlidingTitleLayout>(Id.home_carousel_titles)
        val sections = FlipboardManager.instance.user.getSections().toList()
        if (sections.isEmpty()) {
            findViewById<View>(Id.home_carousel_empty).visibility = View.VISIBLE
            pager.visibility = View.GONE
            titles.visibility = View.GONE
            return
        }
        val adapter = HomeCarouselAdapter(this, sections, intent.getStringExtra(EXTRA_NAV_FROM) ?: "home") { pager.active }
        this.adapter = adapter
        pager.adapter = adapter
        titles.setTitles(sections.map { it.title.orEmpty() })
        titles.onTitleClicked = { position -> pager.scrollToPage(position, TITLE_SCROLL_MILLIS) }
        pager.addOnPageChangeListener(SlidingTitlePageListener(titles))
        intent.getStringExtra(EXTRA_SECTION_TARGET)?.let { remoteId ->
            val position = adapter.indexOfSection(remoteId)
            homeCarouselPager.info("open on section %s: page %d", remoteId, position)
            if (position >= 0) pager.setCurrentItem(position, false)
        }
    }

    override fun onResume() {
        super.onResume()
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

    companion object {
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_SECTION_TARGET = "extra_section_target"
        private const val TITLE_SCROLL_MILLIS = 300

        /** The followed section the carousel should open on. */
        data class SectionTarget(val remoteId: String)

        fun createIntent(context: Context, navFrom: String): Intent =
            Intent(context, HomeCarouselActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom)

        fun createIntent(context: Context, navFrom: String, sectionTarget: SectionTarget): Intent =
            createIntent(context, navFrom).putExtra(EXTRA_SECTION_TARGET, sectionTarget.remoteId)
    }
}
