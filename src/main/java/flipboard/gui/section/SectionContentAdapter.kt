/*
 * Feeds a RecyclerView from a list of ViewTypeItem rows. Each item's own viewType picks the
 * holder: 0 is a header row and 1 is a list row. onBindViewHolder hands the item to the holder's
 * bind, which casts or type-checks it. Every view is reset on each bind because RecyclerView
 * reuses holders across positions.
 */
package flipboard.gui.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import res.Id
import res.Layout
import app.cache.ImageManager
import util.getColorCompat
import util.setTextOrGone
import util.ColorUtils.tintDrawable

/**
 * Adapter showing header rows and list item rows.
 */
class SectionContentAdapter : RecyclerView.Adapter<SectionContentAdapter.ItemViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until setItems supplies a list; setItems replaces the
     * reference and does not copy.
     */
    private var items = emptyList<ViewTypeItem>()

    abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: ViewTypeItem)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * viewType comes from getItemViewType below, so every item must report 0 or 1; any other value
     * throws here when its row is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        when (viewType) {
            0 -> SectionHeaderViewHolder(parent)
            1 -> ListItemViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }

    fun setItems(items: List<ViewTypeItem>) {
        this.items = items
    }

    override fun getItemCount(): Int = items.size

    /**
     * The type is read straight from the item, so an item with viewType 0 is bound by
     * SectionHeaderViewHolder and one with viewType 1 by ListItemViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        items[position].viewType
}

private class SectionHeaderViewHolder(parent: ViewGroup)
    : SectionContentAdapter.ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layout.list_header, parent, false)) {

    private val titleView = itemView.findViewById<TextView>(Id.list_header_title)
    private val actionView = itemView.findViewById<TextView>(Id.list_header_action)

    override fun bind(item: ViewTypeItem) {
        // Smart cast: an item with viewType 0 that is not an ActionRow throws ClassCastException
        // here.
        item as ActionRow

        titleView.text = item.title
        actionView.setTextOrGone(item.actionName)
        // The listener is replaced on every bind, so a recycled header acts on the row it
        // currently shows.
        actionView.setOnClickListener { onActionClick(item, it) }
    }

    private fun onActionClick(headerItem: ActionRow, view: View) {
        headerItem.doAction()
    }
}

private class ListItemViewHolder(parent: ViewGroup)
    : SectionContentAdapter.ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layout.list_item, parent, false)) {

    private val iconView = itemView.findViewById<ImageView>(Id.list_item_icon)
    private val badgeView = itemView.findViewById<AttributionBadgeView>(Id.list_item_icon_badge)
    private val titleView = itemView.findViewById<TextView>(Id.list_item_title)
    private val descriptionView = itemView.findViewById<TextView>(Id.list_item_description)
    private val actionView = itemView.findViewById<ImageView>(Id.list_item_action)

    /**
     * Only LinkItem and CardItem change the views; any other item type leaves them as the previous
     * bind set them.
     */
    override fun bind(item: ViewTypeItem) {
        if ( item is ActionRow ) {
            // Header bound in SectionHeaderViewHolder
        } else if ( item is LinkItem) {
            iconView.setImageResource(item.iconResId)
            // Link rows hide the badge and the action icon, because a recycled holder may have
            // shown them for a CardItem.
            badgeView.visibility = View.GONE
            titleView.text = item.title
            descriptionView.setTextOrGone(item.description)
            itemView.setOnClickListener { onLinkClick(item, it) }
            actionView.visibility = View.GONE
            // Clears the action listener that a previous CardItem binding may have attached.
            actionView.setOnClickListener(null)
        } else if ( item is CardItem) {
            // The builder is reassigned so that the result of clearBorder, when clipRound asks for
            // it, is what loads the image below.
            var imageManager = ImageManager.create(itemView.context).placeholder(item.placeholderResId)
            if (item.clipRound) {
                imageManager = imageManager.clearBorder()
            }
            // A non-null validImage takes precedence; otherwise the plain image is loaded.
            val validImage = item.validImage
            if (validImage != null) {
                imageManager.validImage(validImage).loadIntoView(iconView)
            } else {
                imageManager.image(item.image).loadIntoView(iconView)
            }
            // Only this service string gets the TWEET badge; every other service sets GONE so a
            // reused row does not keep an old badge.
            if (item.service == "twitter") {
                badgeView.setAttribution(AttributionBadgeView.Attribution.TWEET)
                badgeView.visibility = View.VISIBLE
            } else {
                badgeView.visibility = View.GONE
            }
            titleView.text = item.title
            descriptionView.setTextOrGone(item.description)
            itemView.setOnClickListener { onArticleClick(item, it) }

            // An actionIconResId of 0 means no icon, so the view is hidden. Tinting happens only
            // when the drawable resolved and the tint id is non-zero. A null drawable is still
            // set, which clears the image while the view stays VISIBLE.
            if ( item.actionIconResId != 0) {
                var actionIcon = ContextCompat.getDrawable(itemView.context, item.actionIconResId)
                if ( actionIcon != null ) {
                    if  (item.actionIconTintColorResId != 0 ) {
                        actionIcon = tintDrawable(actionIcon, itemView.context.getColorCompat(item.actionIconTintColorResId))
                    }
                }
                actionView.setImageDrawable(actionIcon)
                actionView.visibility = View.VISIBLE
            } else {
                actionView.visibility = View.GONE
            }
            // The listener is attached whether or not the icon is shown; it forwards to
            // onActionClick with the item bound at this time.
            actionView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    onActionClick(item, v)
                }
            })

        }
    }

    private fun onLinkClick(item: LinkItem, view: View) {
        item.onClick()
    }

    private fun onArticleClick(item: CardItem, view: View) {
        item.openItem()
    }

    /**
     * doAction is nullable; when it is null the click does nothing.
     */
    private fun onActionClick(item: CardItem, view: View) {
        item.doAction?.invoke()
    }
}
