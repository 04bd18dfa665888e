/*
 * Defines an abstract ConstraintLayout base for tiles: each instance wraps its content
 * horizontally, fills its parent vertically, takes a rounded tile background and clips itself to
 * that outline. Subclasses must assign the four lateinit child views before reading them, while
 * tileItem and suggestedSection start out null.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout

import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section

import ql.DrawableResources

abstract class BaseTileView : ConstraintLayout {

    lateinit var imageView: FLMediaView
    lateinit var titleView: TextView
    lateinit var primarySubTitleView: TextView
    lateinit var secondarySubTitleView: TextView

    var tileItem: FeedItem? = null
    var suggestedSection: Section? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleRes: Int =
            0) : super(context, attrs, defStyleRes) {
        layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT)
        background = AppCompatResources.getDrawable(context, DrawableResources.tile_rounded_background)
        clipToOutline = true
    }

}
