package flipboard.gui.board

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionCarouselItemView
import flipboard.service.Section
import presenters.BasicSectionPresenter

/**
 * The pages of the home carousel, one per followed section, each showing that section's feed.
 * Pages are made when the pager first asks for them and kept until [destroy]; the page in front
 * is active while the carousel is.
 */
class HomeCarouselAdapter(
    private val activity: FlipboardActivity,
    private val sections: List<Section>,
    private val navFrom: String,
    private val isCarouselActive: () -> Boolean,
) : PagerAdapter() {
    private val pages = arrayOfNulls<HomeCarouselPage>(sections.size)
    private var currentPosition = 0

    /** One page: a section's feed presenter, with the section's carousel controls (customize or overflow) over it. */
    inner class HomeCarouselPage(val section: Section) {
        val presenter = BasicSectionPresenter(activity, null, section, navFrom, isHomeCarousel = true).also { it.onCreate(null) }
        private val controls = SectionCarouselItemView(activity).also { it.bind(section, false) }
        private val contentView = FrameLayout(activity).apply {
            addView(presenter.view())
            addView(controls, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }

        fun getContentView(): View = contentView

        fun setActive(active: Boolean, restoring: Boolean) {
            presenter.setPageVisible(active, restoring)
            controls.bind(section, active)
            controls.setActive(active)
        }
    }

    fun getCurrentPosition(): Int = currentPosition

    /** The first page is the main one: the carousel opens on it. */
    fun getMainPosition(): Int = 0

    fun getMainPresenter(): HomeCarouselPage? = pages.getOrNull(getMainPosition())

    fun getPageAt(position: Int): HomeCarouselPage? = pages.getOrNull(position)

    /** The position of the section with this id, or -1. */
    fun indexOfSection(remoteId: String): Int = sections.indexOfFirst { it.remoteId == remoteId }

    override fun getCount(): Int = sections.size

    override fun getPageTitle(position: Int): CharSequence = sections[position].title.orEmpty()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position] ?: HomeCarouselPage(sections[position]).also { pages[position] = it }
        container.addView(page.getContentView())
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView((page as HomeCarouselPage).getContentView())
    }

    override fun isViewFromObject(view: View, page: Any): Boolean = view === (page as HomeCarouselPage).getContentView()

    override fun setPrimaryItem(container: ViewGroup, position: Int, page: Any) {
        if (position != currentPosition) {
            pages[currentPosition]?.setActive(false, false)
            currentPosition = position
        }
        if (isCarouselActive()) (page as HomeCarouselPage).setActive(true, false)
    }

    fun destroy() {
        pages.forEach { it?.presenter?.onDestroy() }
    }
}
