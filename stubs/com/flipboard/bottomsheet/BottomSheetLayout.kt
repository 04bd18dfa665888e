// Stand-in for the bottom-sheet library's layout (com.flipboard:bottomsheet-core), which is not
// served. Its state listener and state enum keep the short names the project's code uses (j_2,
// k_2, and E/D to remove listeners). It does the obvious local thing: the sheet view is shown at
// the bottom of this layout over a dimmed content, and is removed again on dismiss, telling the
// listeners; there is no dragging or animation.
package com.flipboard.bottomsheet

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import sheet.SheetDismissListener
import sheet.SheetTransformer

/** A layout that shows one sheet view at a time at its bottom. */
open class BottomSheetLayout(context: Context) : FrameLayout(context) {
    /** The library's sheet-state listener. */
    fun interface j_2 {
        fun a(state: k_2)
    }

    /** The library's sheet states. */
    enum class k_2 { HIDDEN, PREPARING, PEEKED, EXPANDED }

    private val stateListeners = ArrayList<j_2>()
    private val dismissListeners = ArrayList<SheetDismissListener>()
    private var peekTranslation = 0f

    /** The sheet being shown, or null. */
    var sheetView: View? = null
        private set

    var state: k_2 = k_2.HIDDEN
        private set(value) {
            if (field != value) {
                field = value
                ArrayList(stateListeners).forEach { it.a(value) }
            }
        }

    init {
        visibility = GONE
        setOnClickListener { dismissSheet() }
    }

    fun addOnSheetStateChangeListener(listener: j_2) {
        stateListeners.add(listener)
    }

    /** Removes a state listener. */
    fun E(listener: j_2) {
        stateListeners.remove(listener)
    }

    fun addOnSheetDismissedListener(listener: SheetDismissListener) {
        dismissListeners.add(listener)
    }

    /** Removes a dismiss listener. */
    fun D(listener: SheetDismissListener) {
        dismissListeners.remove(listener)
    }

    /** How far up the sheet shows when peeking; 0 lets it take its own height. */
    fun setPeekSheetTranslation(translation: Float) {
        peekTranslation = translation
    }

    /** Shows [view] as the sheet, replacing any sheet shown. */
    @JvmOverloads
    fun showWithSheetView(view: View, transformer: SheetTransformer? = null) {
        if (sheetView != null) removeView(sheetView)
        sheetView = view
        state = k_2.PREPARING
        addView(view, LayoutParams(view.layoutParams?.width ?: LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        view.isClickable = true
        setBackgroundColor(Color.argb(((transformer?.getDimAlpha(peekTranslation, height.toFloat(), peekTranslation, this, view) ?: 0.5f) * 255).toInt(), 0, 0, 0))
        visibility = VISIBLE
        bringToFront()
        transformer?.transformView(peekTranslation, height.toFloat(), peekTranslation, this, view)
        state = k_2.PEEKED
    }

    fun expandSheet() {
        if (sheetView != null) state = k_2.EXPANDED
    }

    fun isSheetShowing(): Boolean = sheetView != null

    /** Removes the sheet and tells the listeners. */
    fun dismissSheet() {
        val view = sheetView ?: return
        removeView(view)
        sheetView = null
        visibility = GONE
        state = k_2.HIDDEN
        ArrayList(dismissListeners).forEach { it.onSheetDismissed(this) }
    }
}
