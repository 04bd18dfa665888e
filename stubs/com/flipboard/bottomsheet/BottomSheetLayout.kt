// Stand-in for the bottom-sheet library (com.flipboard:bottomsheet-core), which Maven Central does
// not serve. A real layout written from the project's callers: it shows one sheet view at its
// bottom, over whatever else it holds, peeked or expanded, dims what lies behind, tells state
// listeners each state change (obfuscated j_2/k_2) and dismiss listeners (l6.b_2) each dismissal.
// It moves the sheet at once, without animation or dragging.
package com.flipboard.bottomsheet

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.concurrent.CopyOnWriteArrayList
import sheet.SheetTransformer

/**
 * A layout that slides a sheet view up over its content: [showWithSheetView] peeks it (or expands
 * it when the peek would show all of it), [expandSheet] shows all of it and [dismissSheet] or a tap
 * on the dimmed area hides it again.
 */
open class BottomSheetLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Told each state the sheet goes through. */
    interface j_2 {
        fun a(state: k_2)
    }

    /** Where the sheet is. */
    enum class k_2 { HIDDEN, PEEKED, EXPANDED }

    private val dimView = View(context).apply {
        setBackgroundColor(Color.BLACK)
        alpha = 0f
        visibility = View.GONE
        setOnClickListener { dismissSheet() }
    }
    private var sheetView: View? = null
    private var transformer: SheetTransformer? = null
    private var peekSheetTranslation = 0f
    private var wantExpanded = false
    private val stateListeners = CopyOnWriteArrayList<j_2>()
    private val dismissListeners = CopyOnWriteArrayList<l6.b_2>()

    /** The sheet's state; listeners hear each change. */
    var state: k_2 = k_2.HIDDEN
        private set(value) {
            if (field == value) return
            field = value
            for (listener in stateListeners) listener.a(value)
        }

    /** How much of the sheet shows when it peeks; 0 or less means half of this layout. */
    fun setPeekSheetTranslation(translation: Float) {
        peekSheetTranslation = translation
        applyTranslation()
    }

    fun showWithSheetView(view: View) = showWithSheetView(view, null)

    /** Shows [view] as the sheet, peeked; [transformer] moves the content and sets the dim. */
    fun showWithSheetView(view: View, transformer: SheetTransformer?) {
        if (sheetView != null) dismissSheet()
        this.transformer = transformer
        sheetView = view
        wantExpanded = false
        (view.parent as? ViewGroup)?.removeView(view)
        val given = view.layoutParams
        val params = LayoutParams(given?.width ?: LayoutParams.MATCH_PARENT, given?.height ?: LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        if (dimView.parent == null) addView(dimView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        dimView.bringToFront()
        dimView.visibility = View.VISIBLE
        addView(view, params)
        view.isClickable = true
        applyTranslation()
    }

    /** Shows all of the sheet. */
    fun expandSheet() {
        if (sheetView == null) return
        wantExpanded = true
        applyTranslation()
    }

    /** Hides the sheet, puts the content back and tells the dismiss listeners. */
    fun dismissSheet() {
        val sheet = sheetView ?: return
        // Translation 0 puts the content back as it was before the sheet showed.
        if (peekedTranslation() > 0f) transformer?.transformView(0f, maxTranslation(), peekedTranslation(), this, contentView())
        sheetView = null
        transformer = null
        removeView(sheet)
        dimView.alpha = 0f
        dimView.visibility = View.GONE
        state = k_2.HIDDEN
        for (listener in dismissListeners) listener.a(this)
    }

    fun addOnSheetStateChangeListener(listener: j_2) {
        stateListeners.add(listener)
    }

    /** Removes a state listener. */
    fun E(listener: j_2) {
        stateListeners.remove(listener)
    }

    fun addOnSheetDismissedListener(listener: l6.b_2) {
        dismissListeners.add(listener)
    }

    fun removeOnSheetDismissedListener(listener: l6.b_2) {
        dismissListeners.remove(listener)
    }

    /** [removeOnSheetDismissedListener]. */
    fun D(listener: l6.b_2) = removeOnSheetDismissedListener(listener)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        applyTranslation()
    }

    /** The sheet's full height, no more than this layout's. */
    private fun maxTranslation(): Float {
        val sheetHeight = sheetView?.height ?: 0
        return if (height > 0) minOf(sheetHeight, height).toFloat() else sheetHeight.toFloat()
    }

    private fun peekedTranslation(): Float {
        val peek = if (peekSheetTranslation > 0f) peekSheetTranslation else height / 2f
        return minOf(peek, maxTranslation())
    }

    /** The first child that is neither the sheet nor the dim. */
    private fun contentView(): View =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== sheetView && it !== dimView } ?: this

    /** Places the sheet for the wanted state, once it has been laid out. */
    private fun applyTranslation() {
        val sheet = sheetView ?: return
        if (sheet.height == 0) return
        val max = maxTranslation()
        val peeked = peekedTranslation()
        val expanded = wantExpanded || peeked >= max
        val translation = if (expanded) max else peeked
        sheet.translationY = sheet.height - translation
        val content = contentView()
        val transformer = transformer
        if (transformer != null) {
            transformer.transformView(translation, max, peeked, this, content)
            dimView.alpha = transformer.getDimAlpha(translation, max, peeked, this, content)
        } else {
            dimView.alpha = DEFAULT_DIM * translation / maxOf(height.toFloat(), 1f)
        }
        state = if (expanded) k_2.EXPANDED else k_2.PEEKED
    }

    private companion object {
        const val DEFAULT_DIM = 0.7f
    }
}
