/*
 * Inflates the feed header layout without attaching it and binds a HeaderItem's title into its
 * text view through setTextOrHide.
 */
package flipboard.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import util.setTextOrHide
import ql.Id
import ql.Layout

class HeaderViewHolder(parent: ViewGroup) : BaseViewHolder(
        LayoutInflater.from(parent.context).inflate(Layout.player_feed_header, parent, false)
) {
    private val titleView: TextView = itemView.findViewById(Id.player_feed_header_title)

    override fun bind(item: ListItem) {
        // The cast means binding any ListItem other than a HeaderItem throws ClassCastException.
        titleView.setTextOrHide((item as HeaderItem).title)
    }
}
