/*
 * Inflates the fixed no-more-videos layout; the item carries no data, so binding leaves the view
 * unchanged.
 */
package flipboard.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import ql.Layout

class NoMoreVideosViewHolder(parent: ViewGroup) : BaseViewHolder(
        LayoutInflater.from(parent.context).inflate(Layout.player_feed_no_more_videos, parent, false)
) {
    override fun bind(item: ListItem) {
    }
}
