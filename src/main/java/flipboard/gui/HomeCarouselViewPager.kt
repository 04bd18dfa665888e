/*
 * Extends ViewPager so that programmatic page changes can use a custom duration and an ease-out
 * curve, installed by replacing its private scroller through reflection. scrollToPage sets the
 * duration, blocks touch and stores a callback. When the pager next reports SCROLL_STATE_IDLE, the
 * listener resets both and runs that callback once. Swipe paging can be turned off separately with
 * setScrollEnabled. As an ActiveStateListener, it passes active-state changes to whatever page a
 * HomeCarouselAdapter currently shows.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import flipboard.gui.board.HomeCarouselAdapter
import lifecycle.setLifecycleActive
import state.ActiveStateListener

/**
 * Custom view pager that can easily scroll to a view on a specific page. More easily customize the scroll speed.
 */
class HomeCarouselViewPager : ViewPager, ActiveStateListener {
    /**
     * -1 means use the duration ViewPager asks for; any other value overrides it until the next
     * idle state.
     */
    private var scrollDuration = -1
    private var scrollEnabled = true
    /**
     * touchEnabled blocks all touch during a programmatic scroll, while scrollEnabled blocks only
     * paging gestures.
     */
    private var touchEnabled = true

    var active = false

    private var pendingCallback: (() -> Unit)? = null

    // Ease-out quint curve: (input - 1)^5 + 1
    private val interpolator = Interpolator { f ->
        val input: Float = f - 1
        // f=0 gives 0, f=0.5 gives 0.96875 and f=1 gives 1, so most of the motion happens early.
        input * input * input * input * input + 1
    }

    override fun onActiveChanged(active: Boolean): Boolean {
        this.active = active
        val adapter = adapter

        // Notify the section fragment if it's present
        if (adapter is HomeCarouselAdapter) {
            val currentSection = adapter.getCurrentPosition()
            // The main page is a presenter rather than a fragment, so the lifecycle of its content
            // view is toggled instead.
            if (currentSection == adapter.getMainPosition()) {
                adapter.getMainPresenter()?.getContentView().setLifecycleActive(active)
            } else {
                val fragment = adapter.getPageAt(currentSection)
                fragment?.setActive(active, true)
            }
        }

        return active
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        try {
            // If the field is missing or inaccessible, the exceptions are ignored and the default
            // scroller stays, so the custom duration and curve have no effect.
            val scroller = ViewPager::class.java.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(this, InterpolatedScroller(context, interpolator))
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }

        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            override fun onPageSelected(i: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {
                // Idle ends every scroll, so scrollToPage's state is reset here; the callback is
                // cleared before it runs, so a scrollToPage call made inside it keeps its own
                // callback.
                if (i == ViewPager.SCROLL_STATE_IDLE) {
                    scrollDuration = -1
                    touchEnabled = true
                    val callback = pendingCallback
                    pendingCallback = null
                    callback?.invoke()
                }
            }
        })
    }

    /**
     * Scroll to a page.
     */
    fun scrollToPage(pageIndex: Int, scrollDuration: Int, delayMillis: Long = 0, callback: (() -> Unit)? = null) {
        val currentPage = currentItem
        // Already on the page: the callback runs at once and touch stays enabled, since no scroll
        // will ever reach idle.
        if (currentPage == pageIndex) {
            callback?.invoke()
            return
        }
        this.scrollDuration = scrollDuration
        touchEnabled = false
        // A callback still pending from an earlier scroll runs now, so it is not dropped.
        pendingCallback?.invoke()
        pendingCallback = callback
        if (delayMillis > 0) {
            // Touch is already blocked during the delay, before the scroll begins.
            postDelayed({ currentItem = pageIndex }, delayMillis)
        } else {
            currentItem = pageIndex
        }
    }

    fun setScrollEnabled(enabled: Boolean) {
        this.scrollEnabled = enabled
    }

    private inner class InterpolatedScroller : Scroller {

        constructor(context: Context, interpolator: Interpolator) : super(context, interpolator)

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            // While scrollDuration is set, it replaces ViewPager's own durations in both
            // overloads.
            if (scrollDuration != -1) {
                super.startScroll(startX, startY, dx, dy, scrollDuration)
            } else {
                super.startScroll(startX, startY, dx, dy)
            }
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, if (scrollDuration != -1) scrollDuration else duration)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While touchEnabled is false, every event is refused, so the user cannot interrupt a
        // programmatic scroll.
        return touchEnabled && super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollEnabled && super.onTouchEvent(ev)
    }
}
