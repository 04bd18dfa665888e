/*
 * Keeps a SlidingTitleLayout's titles in step with a ViewPager, following drags through
 * onPageScrolled and snapping on selection only when the pager is idle.
 */
package flipboard.gui.board

import androidx.viewpager.widget.ViewPager

/**
 * [ViewPager.OnPageChangeListener] for updating the [titleLayout].
 */
class SlidingTitlePageListener internal constructor(private val titleLayout: SlidingTitleLayout) : ViewPager.OnPageChangeListener {
    private var scrollState : Int = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val childCount = titleLayout.titleContainer.childCount
        // Ignores scroll callbacks for positions with no matching title view, including when no
        // titles exist yet.
        if (childCount == 0 || position < 0 || position >= childCount) {
            return
        }
        titleLayout.scrollToPosition(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            titleLayout.scrollToPosition(position, 0F)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
    }

}
