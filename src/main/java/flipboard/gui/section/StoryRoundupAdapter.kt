/*
 * Lists a fixed set of feed items beneath a single header row. Adapter position 0 is the header,
 * and positions 1..n map to items[position - 1], so the count is items.size + 1. Tapping a story
 * opens it when it converts to a valid item and records the tap in every case.
 */
package flipboard.gui.section

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kn.AdUtil
import flipboard.gui.ViewBindings
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.Section
import res.Id
import res.Layout
import app.cache.getActivityFromView

class StoryRoundupAdapter(private val context: Context, private val section: Section, private val items: List<FeedItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            RoundupHeaderViewHolder(parent)
        } else StoryViewHolder(parent)
    }

    override fun onBindViewHolder(holder_: RecyclerView.ViewHolder, position_: Int) {
        if (holder_ is StoryViewHolder) {
            val holder = holder_
            // Shifts past the header; for example, adapter position 3 reads items[2].
            val position = position_ - 1
            val feedItem = items[position]
            holder.storyTitle.text = feedItem.strippedTitle
            val authorSectionLink = feedItem.authorSectionLink
            var title = authorSectionLink?.title

            // An author-link title containing this CDN host string is discarded, and the name from
            // AuthorNameUtil is used instead.
            if (title != null && title.contains("cdn.flipboard.com")) {
                title = null
            }
            title = title ?: AuthorNameUtil.authorName(feedItem)
            holder.storyPublisher.text = title
            // The handler receives both the index into items and the raw adapter position.
            holder.similarStoryView.setOnClickListener { v -> onRoundupItemClick(feedItem, holder, this, position, position_, v) }
        }
    }

    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position_: Int): Int {
        val position = position_ - 1
        // Only adapter position 0 becomes the header type; every later position is a story.
        return if (position == -1) {
            0
        } else 1
    }

    private fun onRoundupItemClick(feedItem: FeedItem, holder_: RecyclerView.ViewHolder, adapter: StoryRoundupAdapter, position: Int, position_: Int, v: View) {
        // When toValidItem returns null, nothing is opened, but the tap is still tracked below.
        val item = feedItem.toValidItem()
        if (item != null) {
            val holder = holder_ as StoryViewHolder
            val activity = holder.similarStoryView.getActivityFromView()
            // position + 1 equals the adapter position again, so the opener receives the row's
            // place in the list including the header.
            ItemOpener.openItem(item, adapter.section, 0, position + 1, activity, false, holder.similarStoryView, "story_roundup")
        }
        // Runs whether or not the item opened, and uses the raw adapter position.
        AdUtil.instance.trackRoundupItem(adapter.section, feedItem, position_)
    }

    class RoundupHeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(Layout.story_roundup_header, parent, false))
    class StoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(Layout.story_roundup_item, parent, false)) {
        val storyTitle: TextView by ViewBindings.bindHolderView(this, Id.story_title)
        val storyPublisher: TextView by ViewBindings.bindHolderView(this, Id.story_publisher)
        val similarStoryView: View by ViewBindings.bindHolderView(this, Id.similar_story)
    }
}
