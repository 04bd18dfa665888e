/*
 * Lays out a board list row by hand: a leading image, a title with an icon beside it above a
 * personalize button, and remove and reorder controls at the trailing edge, mirrored for
 * right-to-left. onMeasure sizes the fixed-width children first so the title text gets the width
 * left over. onLayout then places each child from its measured size, stacking title and button as
 * one vertically centered block.
 */
package flipboard.gui.board

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.gui.BaseItemView
import flipboard.gui.ViewBindings
import res.Color2
import res.Id
import res.Layout
import util.ContextUtils

class BoardItemView(context: Context) : BaseItemView(context) {

    val itemImageView: ImageView by ViewBindings.bindView(this, Id.board_item_image)
    val titleTextView: TextView by ViewBindings.bindView(this, Id.board_item_title)
    val titleIconView: View by ViewBindings.bindView(this, Id.board_item_title_icon)
    val personalizeButton: View by ViewBindings.bindView(this, Id.board_item_personalize_button)
    val removeButton: ImageView by ViewBindings.bindView(this, Id.board_item_remove_button)
    val reorderHandleView: View by ViewBindings.bindView(this, Id.board_item_reorder_handle)

    init {
        inflate(context, Layout.board_item_view, this)
        setBackgroundColor(ContextUtils.resolveColor(context, Color2.item_background))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Horizontal placement starts at the leading edge, which is 0 in left-to-right and the
        // full width in right-to-left; currentStart then moves by what layoutStart returns for
        // each child that takes horizontal space.
        var currentStart = if (rtl) width else 0

        currentStart += layoutStart(itemImageView, currentStart, 0, height, Gravity.CENTER_VERTICAL, rtl)

        val titleTextSectionHeight = getMeasuredHeightWithMargins(titleTextView)
        val titleIconSectionHeight = getMeasuredHeightWithMargins(titleIconView)
        val titleHeight = titleTextSectionHeight.coerceAtLeast(titleIconSectionHeight)
        val contentHeight = getMeasuredHeightWithMargins(personalizeButton)

        // Bottom edge of the centered title-plus-button block: with height 100, titleHeight 30 and
        // contentHeight 20, the spare 50 is split evenly, so currentEnd is 75, the button ends at
        // 75 and the title ends at 55.
        var currentEnd = height - (height + 0 // this y offset is always 0
                - titleHeight - contentHeight) / 2
        // The personalize button sits below the title, so it does not move the start position
        layoutStart(personalizeButton, currentStart, 0, currentEnd, Gravity.BOTTOM, rtl)

        currentEnd -= contentHeight
        // The shorter of title text and icon is raised by half the height difference so both
        // center in the title band; with text 30 and icon 20 the icon's bottom is 50 instead of
        // 55.
        currentStart += layoutStart(titleTextView, currentStart, 0,
                currentEnd - (titleHeight - titleTextSectionHeight) / 2, Gravity.BOTTOM, rtl)
        layoutStart(titleIconView, currentStart, 0,
                currentEnd - (titleHeight - titleIconSectionHeight) / 2, Gravity.BOTTOM, rtl)

        // The reorder handle is pinned to the trailing edge, and the remove button is placed just
        // inside it from the position layoutEnd reports.
        currentStart = (if (rtl) 0 else width) +
                layoutEnd(reorderHandleView, if (rtl) 0 else width, 0, height, Gravity.CENTER_VERTICAL, rtl)
        layoutEnd(removeButton, currentStart, 0, height, Gravity.CENTER_VERTICAL, rtl)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var usedWidth = 0

        measureChildView(itemImageView, widthMeasureSpec, heightMeasureSpec)
        usedWidth += getMeasuredWidthWithMargins(itemImageView)

        measureChildView(removeButton, widthMeasureSpec, heightMeasureSpec)
        usedWidth += getMeasuredWidthWithMargins(removeButton)

        measureChildView(reorderHandleView, widthMeasureSpec, heightMeasureSpec)
        usedWidth += getMeasuredWidthWithMargins(reorderHandleView)

        // The personalize button is not added to usedWidth because it sits below the title rather
        // than beside it.
        measureChildWithMargins(personalizeButton,
                widthMeasureSpec,
                usedWidth,
                heightMeasureSpec,
                0)
        measureChildView(titleIconView, widthMeasureSpec, heightMeasureSpec)
        usedWidth += getMeasuredWidthWithMargins(titleIconView)

        measureChildWithMargins(titleTextView,
                widthMeasureSpec,
                usedWidth,
                heightMeasureSpec,
                0)
    }
}
