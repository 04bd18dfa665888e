/*
 * Overlays floater views in a frame layout above the recycler view items they belong to, keyed by
 * adapter position. The scroll listener lays every floater out again, and the attach listener
 * binds each floater to its item's view and adapter index. While an item is on screen its floater
 * follows the item's top. When a collapsible floater's item scrolls above, the floater sticks at
 * offset minus its collapse distance. Dismissing animates a floater back to its item and ends that
 * sticking. dispatchTouch must receive the container's events: it sends a tap to the floater under
 * the finger, and every other event to the content view.
 */
package flipboard.gui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt
import res.DimenResources
import ui.setFloatingEnabled
import util.MainHandler
import util.remap

internal class FloaterController(containerFrameLayout: FrameLayout, recyclerView: RecyclerView) {
    private val container: FrameLayout = containerFrameLayout
    private val context: Context = containerFrameLayout.context
    /**
     * The container's first child is the content view, which gets every touch a floater does not
     * claim, so it must already be added when this object is built.
     */
    private val contentView: View = containerFrameLayout.getChildAt(0)
    /**
     * The cast runs only on first use, so the recycler view needs its linear layout manager by the
     * time a floater is first laid out.
     */
    private val layoutManagerLazy = lazy { recyclerView.layoutManager as LinearLayoutManager }
    private val layoutManager
        get() = layoutManagerLazy.value
    private val elevation = context.resources.getDimension(DimenResources.floaterElevation)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val hitRect = Rect()
    /**
     * Collapsible floaters stick at offset minus their collapse distance once their item scrolls
     * past that point.
     */
    var offset = 0f
    private var floatingEnabled = false
    var onHidden: () -> Unit = {}

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Horizontal scrolls do not move items vertically, so floaters are laid out again
                // only when dy is nonzero or on a layout pass, which reports both deltas as zero.
                if (dy != 0 || dx == 0) {
                    for ((_, floaterInfo) in floaters) {
                        layoutFloater(floaterInfo)
                    }
                }
            }
        })
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val holder = recyclerView.getChildViewHolder(view)
                if (holder is PositionedViewHolder) {
                    // Clearing the view stops the floater's rest position from being updated,
                    // while its index is kept so targetY can still place it off screen.
                    floaters[holder.floaterPosition]?.view = null
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {
                val holder = recyclerView.getChildViewHolder(view)
                if (holder is PositionedViewHolder) {
                    floaters[holder.floaterPosition]?.let { floaterInfo ->
                        floaterInfo.view = holder.itemView
                        floaterInfo.index = holder.adapterPosition
                    }
                }
            }
        })
    }

    private inner class FloaterInfo(val floater: Floater<out View>) {
        var view: View? = null
        var visible = false
        var index = -1 // adapter position
        var collapsible = true // false once dismissed
        var translation = 0f
        var rest = 0 // top of the item view in the recycler view layout

        /**
         * For example, with items 5 to 9 visible, index 3 gives minus the offscreen distance, 12
         * gives plus it and 7 gives the item's last recorded top.
         */
        val targetY
            get() =
                when {
                    index < layoutManager.findFirstVisibleItemPosition() -> -MainHandler.offscreenDistance()
                    index > layoutManager.findLastVisibleItemPosition() -> MainHandler.offscreenDistance()
                    else -> rest
                }
    }

    private fun cancelTouch(view: View, event: MotionEvent) {
        // The cancel is sent as a copy, so the caller's event is left unchanged, and the copy is
        // recycled after dispatch.
        val cancelEvent = MotionEvent.obtain(event)
        cancelEvent.action = MotionEvent.ACTION_CANCEL
        view.dispatchTouchEvent(cancelEvent)
        cancelEvent.recycle()
    }

    private fun dispatchOffsetTouch(view: View, event: MotionEvent): Boolean {
        // Events arrive in container coordinates and are shifted into the view's own by its x and
        // y, which include translation. The shift is then undone because the same event goes on to
        // other views.
        event.offsetLocation(-view.x, -view.y)
        val result = view.dispatchTouchEvent(event)
        event.offsetLocation(view.x, view.y)
        return result
    }

    private fun hitTest(view: View?, touchX: Int, touchY: Int): Boolean {
        if (view?.visibility == View.VISIBLE) {
            // The hit rect is in parent coordinates and includes translation, so the test matches
            // where the floater is drawn. The rect is shared scratch state.
            view.getHitRect(hitRect)
            return hitRect.contains(touchX, touchY)
        }
        return false
    }

    private fun layoutFloater(floaterInfo: FloaterInfo) {
        val floater = floaterInfo.floater
        val view = floater.view
        val index = floaterInfo.index
        val floaterView = floaterInfo.view
        if (floaterView != null) {
            floaterInfo.rest = floaterView.top
        }
        // A floater is hidden while it has no index, when its item is below the visible range, or
        // when its item is above the range after it has been dismissed.
        if (index == -1 || index > layoutManager.findLastVisibleItemPosition() || (index < layoutManager.findFirstVisibleItemPosition() && !floaterInfo.collapsible)) {
            view.setFloatingEnabled(false)
            floaterInfo.visible = false
            view.visibility = View.INVISIBLE
        } else {
            val offset = this.offset
            val collapsedY = offset - floater.collapseDistance

            floaterInfo.run {
                // Translation moves the floater from its own top to targetY. A collapsible floater
                // is clamped at collapsedY. For example, with offset 100 and collapse distance 40,
                // collapsedY is 60. With view.top 0 and an item top of -200, the floater stays at
                // 60.
                view.translationY =
                    (targetY - view.top).toFloat().let { y ->
                        if (collapsible) {
                            y.coerceAtLeast(collapsedY)
                        } else {
                            y
                        }
                    }
                if (collapsible) {
                    // The translation is first capped at offset, then mapped with remap between
                    // offset and collapsedY, and stored so that a dismissal can animate from it.
                    translation = view.translationY.coerceAtMost(offset).remap(offset, collapsedY)
                    floater.setTranslation(translation)
                }
            }
            // Elevation is set only while the floater is pinned exactly at its collapsed position.
            view.elevation = if (floaterInfo.collapsible && view.translationY == collapsedY) elevation else 0f
            view.setFloatingEnabled(floatingEnabled)
            floaterInfo.visible = true
            view.visibility = View.VISIBLE
        }
    }

    private fun animateTranslation(floaterInfo: FloaterInfo, startTranslation: Float, floater: Floater<out View>, valueAnimator: ValueAnimator) {
        floaterInfo.run {
            // The floater's translation falls in a straight line from its start value to zero. For
            // example, 0.8 becomes 0.4 at the animation's halfway point.
            translation = startTranslation * (1f - valueAnimator.animatedFraction)
            floater.setTranslation(translation)
        }
    }

    private val dismissListener =
        object : FloaterDismissListener {
            override fun onFloaterDismissed(position: Int) {
                val floaterInfo = floaters[position] ?: return
                val floater = floaterInfo.floater
                val view = floater.view
                val startTranslation = floaterInfo.translation
                // Marking the floater non-collapsible first keeps later layout passes from
                // clamping it at the collapsed position during or after the animation.
                floaterInfo.collapsible = false
                view.animate()
                    .setDuration(300L)
                    .translationY((floaterInfo.targetY - view.top).toFloat())
                    .setUpdateListener { animateTranslation(floaterInfo, startTranslation, floater, it) }
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view.elevation = 0f
                            // The floater is hidden only when its bottom ends at or above offset.
                            // For example, with height 50 and offset 100, that means translationY
                            // of 50 or less. onHidden runs at the end of every dismissal, even if
                            // the floater stays visible.
                            if (view.translationY <= -view.height + offset) {
                                view.setFloatingEnabled(false)
                                view.visibility = View.INVISIBLE
                            }
                            onHidden()
                        }
                    })
                    .start()
            }
        }

    /**
     * Insertion order is kept, so when floaters overlap, dispatchTouch picks the one added first.
     */
    private val floaters = linkedMapOf<Int, FloaterInfo>()

    fun addFloater(floater: Floater<out View>, position: Int) {
        // Any floater already at this position is removed first, so its view does not stay in the
        // container.
        if (floaters.containsKey(position)) {
            removeFloater(position)
        }

        val floaterInfo = FloaterInfo(floater)
        floaters[position] = floaterInfo
        container.addView(floater.view)
        floater.onFloaterDismissListener = dismissListener
        // Index starts at -1, so this first layout hides the floater until an item view for its
        // position attaches.
        layoutFloater(floaterInfo)
    }

    fun setFloatersEnabled(enabled: Boolean) {
        floaters.forEach { (_, floaterInfo) ->
            floaterInfo.floater.view.setFloatingEnabled(enabled && floaterInfo.visible)
        }
        floatingEnabled = enabled
    }

    private var touchStartY = 0
    /**
     * True while a gesture that began on a floater has not yet moved past the touch slop.
     */
    private var dragging = false

    fun dispatchTouch(ev: MotionEvent): Boolean {
        val touchX = ev.x.roundToInt()
        val touchY = ev.y.roundToInt()
        // The hit test runs on every event at the finger's current position, so view is whatever
        // floater is under the finger now. It may be null.
        val touchedFloater = floaters.entries.firstOrNull { hitTest(it.value.floater.view, touchX, touchY) }
        val view = touchedFloater?.value?.floater?.view
        return when (ev.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // A tap that stayed on a floater goes to the floater. The content view, which also
                // received the down event, is cancelled, and the event is reported as handled.
                if (dragging && hitTest(view, touchX, touchY)) {
                    view?.let { dispatchOffsetTouch(it, ev) }
                    cancelTouch(contentView, ev)
                    true
                } else {
                    dispatchOffsetTouch(contentView, ev)
                }
            }
            MotionEvent.ACTION_DOWN -> {
                dragging = view != null
                if (dragging) {
                    touchStartY = touchY
                    view?.let { dispatchOffsetTouch(it, ev) }
                }
                // The content view gets the down event even when a floater does, so it can take
                // over if the finger moves.
                dispatchOffsetTouch(contentView, ev)
            }
            MotionEvent.ACTION_MOVE -> {
                // Once movement passes the slop, the gesture becomes a scroll: the floater is
                // cancelled and only the content view gets the rest.
                if (dragging && abs(touchY - touchStartY) >= touchSlop) {
                    dragging = false
                    view?.let { cancelTouch(it, ev) }
                }
                dispatchOffsetTouch(contentView, ev)
            }
            else -> dispatchOffsetTouch(contentView, ev)
        }
    }

    fun removeFloater(position: Int) {
        // The dismiss listener is cleared and floating is disabled before the view is removed. An
        // unknown position does nothing.
        floaters[position]?.let { floaterInfo ->
            floaterInfo.floater.let { floater ->
                floater.onFloaterDismissListener = null
                val view = floater.view
                view.setFloatingEnabled(false)
                container.removeView(view)
            }
        }
        floaters.remove(position)
    }

    fun removeAllFloaters() {
        // The keys are copied first because removeFloater changes the map during the loop.
        floaters.keys.toList().forEach { removeFloater(it) }
    }
}
