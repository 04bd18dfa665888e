package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.melsarix.MelsaRixItem

/** A tile of the profile's magazine grid: a magazine's or board's title on a colour, with its menu button. */
class MagazineTileView(context: Context) : FrameLayout(context) {
    private val titleView = TextView(context).apply {
        setTextColor(Color.WHITE)
        val pad = resources.getDimensionPixelSize(R.dimen.magazine_tile_padding)
        setPadding(pad, pad, pad, pad)
    }
    private val actionMenu = ImageView(context).apply {
        id = R.id.action_menu
        setImageResource(android.R.drawable.ic_menu_more)
    }

    init {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.magazine_tile_width))
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(actionMenu, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    /**
     * Shows [item]'s title on [color]. The menu button shows when the grid has menus
     * ([hasActionMenu]) and all its lists are loaded ([fullDataLoaded]), since its entries depend on them.
     */
    fun bind(item: MelsaRixItem, fullDataLoaded: Boolean, hasActionMenu: Boolean, color: Int) {
        titleView.text = when (item) {
            is MelsaRixItem.MagazineTile -> item.magazine.title
            is MelsaRixItem.BoardTile -> item.boardInfo.title
            is MelsaRixItem.HeaderRow -> item.title
        }
        setBackgroundColor(color)
        actionMenu.visibility = if (hasActionMenu && fullDataLoaded) VISIBLE else GONE
    }
}
