/*
 * Renders a storyboard cover tile from a FeedItem: the section's tile image, title, publisher with
 * an optional verified badge, and a fixed type label. Subviews are looked up once in init. bind
 * fills them and attaches click handlers. Publisher and curated-by clicks both open the item's
 * author section link when there is one, and the overflow button opens the item actions menu.
 * feedItem is lateinit, so getItem is only valid after a bind that did not return early.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import util.setTextOrGone
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLMediaView
import flipboard.gui.section.ItemActionsMenu
import flipboard.gui.section.SectionLauncher
import flipboard.model.FeedItem
import flipboard.model.ValidSectionLink
import flipboard.service.Section
import app.cache.ImageManager
import app.cache.ItemSectionLinks
import ql.DrawableResources
import ql.Id
import ql.Layout
import ql.StringResources

class StoryboardCoverItemView(context: Context) : ConstraintLayout(context), TileItemContract {

    private lateinit var feedItem: FeedItem
    private val mediaView: FLMediaView
    private val titleView: TextView
    private val curatedByView: TextView
    private val publisherView: TextView
    private val overflowButton: View
    private val headerContainer: View
    private val typeView: TextView

    init {
        LayoutInflater.from(context).inflate(Layout.storyboard_cover_item, this)
        mediaView = findViewById(Id.storyboard_cover_item_image)
        titleView = findViewById(Id.storyboard_carousel_cover_item_title)
        curatedByView = findViewById(Id.storyboard_carousel_cover_curated_by_text)
        publisherView = findViewById(Id.storyboard_carousel_cover_publisher_name)
        overflowButton = findViewById(Id.storyboard_item_action_bar_overflow)
        headerContainer = findViewById(Id.storyboard_item_header_detail_container)
        typeView = headerContainer.findViewById(Id.franchise_carousel_item_type)
    }

    override fun bind(section: Section?, targetSection: Section?, item: FeedItem?) {
        // Binding with a null item or target section does nothing, leaving the previous content
        // and click handlers in place.
        if (targetSection == null || item == null) return
        feedItem = item
        val itemSection = item.section
        val tileImage = itemSection?.tileImage
        // The image view is hidden when the item's section has no tile image, so the layout can
        // close the gap.
        if (tileImage != null) {
            mediaView.visibility = View.VISIBLE
            ImageManager.create(context).load(tileImage).into(mediaView)
        } else {
            mediaView.visibility = View.GONE
        }
        titleView.text = item.title
        val curator = ItemSectionLinks.getAuthorSectionLink(item)
        // Resource 0 clears the end drawable, so the badge only appears when verifiedType is set.
        val end = if (item.verifiedType == null) 0 else DrawableResources.ic_verified_badge
        publisherView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, end, 0)
        publisherView.setTextOrGone(item.authorDisplayName)
        typeView.setTextOrGone(context.getText(StringResources.storyboard_type_label))
        // Both clicks resolve the same author section link, computed once above.
        publisherView.setOnClickListener { onPublisherClick(curator, it) }
        curatedByView.setOnClickListener { onCuratedByClick(curator, it) }
        overflowButton.setOnClickListener { onOverflowClick(item, targetSection, it) }
    }

    override fun setClickListener(clickListenerId: Int, listener: View.OnClickListener) {}

    override fun isOffsetHandled(offset: Int): Boolean = false

    override fun getItem(): FeedItem = feedItem

    override fun getView(): StoryboardCoverItemView = this

    override fun isSticky(): Boolean = false
}

/**
 * Does nothing when the item has no author section link; otherwise it starts that section with the
 * "sectionLink" source label.
 */
private fun StoryboardCoverItemView.onPublisherClick(curator: ValidSectionLink?, view: View) {
    curator?.let {
        val launcher = SectionLauncher.fromValidSectionLink(curator)
        launcher.startSection(context, "sectionLink")
    }
}

private fun StoryboardCoverItemView.onCuratedByClick(curator: ValidSectionLink?, view: View) {
    curator?.let {
        val launcher = SectionLauncher.fromValidSectionLink(curator)
        launcher.startSection(context, "sectionLink")
    }
}

/**
 * Requires the context to be a FlipboardActivity, because the cast throws for any other context.
 */
private fun StoryboardCoverItemView.onOverflowClick(item: FeedItem, targetSection: Section, view: View?) {
    val activity = context as FlipboardActivity
    ItemActionsMenu.buildOverflowMenu(activity, this, item, targetSection, null, null, 0, true, true, true, false, false, null)
}
