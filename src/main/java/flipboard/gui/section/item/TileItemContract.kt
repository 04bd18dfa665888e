package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/** A tile that shows one feed item in a section's page. */
interface TileItemContract {
    /** Shows [item] of [section] ([targetSection] is the section the item leads to or is placed in). */
    fun bind(section: Section?, targetSection: Section?, item: FeedItem?)

    fun getItem(): FeedItem

    fun getView(): View

    /** Sets the listener for the tile's child view named by [clickListenerId]. */
    fun setClickListener(clickListenerId: Int, listener: View.OnClickListener)

    /** Whether the tile scrolls by [offset] itself. */
    fun isOffsetHandled(offset: Int): Boolean

    fun isSticky(): Boolean

    /** The tile came on or went off screen; returns whether it is now active. */
    fun setActive(active: Boolean): Boolean = active
}
