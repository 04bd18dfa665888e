/*
 * A vertical bar under a feed item that shows like, flip, share and more buttons, a social count
 * line, an attribution row and a caption. bind() stores the section and item, looks up a config
 * service and sets which buttons show. It also fills the text views and wires clicks to
 * SocialHelper or to the injected itemActions. While the view is attached, and only if bind found
 * a social item, it observes the primary item (through this) and the like item (through
 * commentaryObserver). That means bind must run before attach for counts to refresh. setInverted
 * recolors text and tints, and onMeasure hides the caption on short bars.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.cache.SocialHelper
import helpers.ViewStateUtils
import helpers.getActivityFromView
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLChameleonImageView
import flipboard.gui.FLTextView
import flipboard.gui.bind
import flipboard.gui.decorations.CommentBoxDecorationView
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import res.Color2
import res.ColorResources
import res.DrawableResources
import res.Id
import res.Layout
import res.StringResources
import util.ContextUtils
import util.FormatUtils

/**
 * Implements CommentaryChangedObserver so the primary item can register this view directly and
 * call onCommentaryChanged.
 */
class ItemActionBar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), FeedItem.CommentaryChangedObserver {

    var section: Section? = null
    private var inverted: Boolean = false
    var item: FeedItem? = null
    private val flipButton: FLChameleonImageView by bind(Id.item_action_bar_flip_button)
    private val shareButton: FLChameleonImageView by bind(Id.item_action_bar_share_button)
    private val likeButton: FLChameleonImageView by bind(Id.item_action_bar_like_button)
    private val moreButton: FLChameleonImageView by bind(Id.item_action_bar_more_button)
    private val socialTextView: FLTextView by bind(Id.item_action_bar_social_text)
    val attribution: ItemActionBarAttribution by bind(Id.item_action_bar_attribution)
    private val captionView: FLTextView by bind(Id.item_action_bar_caption)
    val commentBoxDecorationView: CommentBoxDecorationView by bind(Id.item_action_bar_comment_box_decoration)
    private var configService: ConfigService? = null
    /**
     * Set only by bind; attach and detach check it, so items without a social id or the flipboard
     * service never get observers.
     */
    private var hasSocialItem: Boolean = false
    private val commentaryObserver = CommentaryObserver(this)

    /** The section's item actions (flip, overflow menu), given by the feed that shows this bar. */
    var itemActions: app.cache.SectionItemActions? = null

    // The setter only toggles the decoration view; the stored value is never updated.
    var showCommentBoxDecoration: Boolean = false
        set(show) {
            this.commentBoxDecorationView.visibility = if (show) View.VISIBLE else View.GONE
        }

    init {

        // Inflating into this supplies the children that the bind() fields look up by Id, so those
        // fields must not be read before this runs.
        LayoutInflater.from(context).inflate(Layout.item_action_bar, this)
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(DrawableResources.item_action_bar_background)
    }

    /**
     * The view's context must be a FlipboardActivity, because the cast throws otherwise; nothing
     * is shared until both item and section are bound.
     */
    private fun share() {
        val activity = context as FlipboardActivity
        if (item != null && section != null) {
            SocialHelper.shareItem(activity, item!!, section!!, "layout")
        }
    }

    /**
     * A like is only toggled when the item exposes itemForFlipboardLike; this bar is passed as the
     * last argument to toggleLike.
     */
    private fun openFlipboardLike() {
        val activity = context as FlipboardActivity
        val attachedItemToLike = if (item == null) null else item!!.itemForFlipboardLike
        if (item != null && section != null && attachedItemToLike != null) {
            SocialHelper.toggleLike(activity, section!!, item!!, attachedItemToLike, "layout", this)
        }
    }

    private fun showMoreMenu() {
        val section = section
        val feedItem = item
        if (section != null && feedItem != null) {
            val activity = getActivityFromView(this)
            // When itemActions is null the safe call yields null and the Elvis falls back to
            // ItemActionsMenu; the parent is the anchor container, or this bar if the parent isn't
            // a View.
            itemActions?.showOverflowMenu(feedItem, moreButton, parent as? View ?: this, true, true, true)
                ?: ItemActionsMenu.buildOverflowMenu(activity, moreButton, feedItem, section)
        }
    }

    /**
     * Joins the comment and like strings, skipping null or empty ones: the first kept entry starts
     * from an empty string and each later one gets the separator resource first, so a single count
     * has no separator.
     */
    private fun updateSocialText(item: FeedItem) {
        val commentaryObject = item.commentary
        val comments = pluralString(resources,
                commentaryObject.getCountForType("comments"), StringResources.comment_count_singular,
                StringResources.comment_count_plural)
        val likes = pluralString(resources,
                commentaryObject.getCountForType("likes"), StringResources.like_count_singular,
                StringResources.like_count_plural)

        val counts2 = listOf(comments, likes)
        var countsString = ""
        for (object1 in counts2) {
            val s = object1 as String?
            if (!s.isNullOrEmpty()) {
                val delim = context.getResources().getString(StringResources.inline_activity_separator)
                countsString = if (countsString.isNullOrEmpty()) {
                    ""
                } else {
                    countsString.plus(delim)
                }
                countsString = countsString.plus(s)
            }
        }

        // For twitter items the prompt names the capitalized service; every other service gets the
        // generic write-a-comment text.
        val writeCommentString = if ("twitter" == item.socialServiceName()) {
            FormatUtils.format(context.getString(StringResources.write_comment_on_service_format), item.socialServiceName()?.capitalize())
        } else {
            context.getString(StringResources.write_a_comment)
        }

        // With no counts to show, the line becomes a prompt to comment.
        socialTextView.text = if (countsString.isBlank()) writeCommentString else countsString

    }

    /**
     * Does nothing until bind has set configService; only the like tint depends on state
     * (isLiked), while the other three buttons always get false.
     */
    internal fun updateButtons() {
        if (configService != null) {
            val likeCommentaryItem = item?.itemForFlipboardLike
            if (likeCommentaryItem != null) {
                ViewStateUtils.updateTint(likeButton, inverted, likeCommentaryItem.isLiked)
            }

            val socialServiceHasColorInLegacyDesign = false
            ViewStateUtils.updateTint(flipButton, inverted, socialServiceHasColorInLegacyDesign)

            ViewStateUtils.updateTint(moreButton, inverted, socialServiceHasColorInLegacyDesign)
            ViewStateUtils.updateTint(shareButton, inverted, socialServiceHasColorInLegacyDesign)
        }
    }

    /**
     * Only component 0 maps to a view (the flip button, unless GONE); any other value returns
     * null.
     */
    fun getVisibleButton(component: Int): View? {
        if (component == 0 && flipButton.visibility != View.GONE) {
            return flipButton
        }
        return null
    }

    /**
     * Any non-null caption turns the decoration on; the click listener is cleared unless item,
     * section and caption are all present, so a rebound view keeps no stale handler.
     */
    fun setCaption(item: FeedItem?, value: String?) {
        captionView.text = value

        showCommentBoxDecoration = value != null

        val section = section
        if (item != null && section != null && value != null) {
            captionView.setOnClickListener {
                val activity = context as FlipboardActivity
                SocialHelper.showSocialCard(item, section, activity, "layout_item", false)
            }
        } else {
            captionView.setOnClickListener(null)
        }
    }

    fun bind(section: Section, item: FeedItem) {
        this.item = item
        this.section = section
        // Items without a social service name use the "flipboard" config service.
        val serviceName = item.socialServiceName() ?: "flipboard"
        configService = FlipboardManager.instance.getConfigService(serviceName)

        flipButton.tag = item

        setViewVisible(likeButton, item.itemForFlipboardLike != null && !FlipboardManager.instance.userState.isLikeDisabled())
        setViewVisible(flipButton, item.canShareLink)
        setViewVisible(shareButton, item.canShareUrl())
        updateButtons()

        val primaryItem = item.primaryItem
        val service = primaryItem.service
        // An item counts as social if its primary item has a social id or comes from the flipboard
        // service.
        hasSocialItem = primaryItem.feedItemSocialId != null ||
                service != null && service == "flipboard"

        if (hasSocialItem) {
            updateSocialText(item.primaryItem)
        }

        if (item.canReply) {
            socialTextView.visibility = View.VISIBLE
            socialTextView.setOnClickListener {
                val activity = context as FlipboardActivity
                SocialHelper.showSocialCard(item, section, activity, "layout_item",
                        socialTextView.text == context.getString(StringResources.write_a_comment))
            }
        } else {
            // INVISIBLE rather than GONE keeps the space the text would take.
            socialTextView.visibility = View.INVISIBLE
            socialTextView.setOnClickListener(null)
        }

        // Attribution binding takes precedence over status binding; neither means the row is
        // removed from layout.
        if (item.hasItemActionBarAttribution()) {
            attribution.visibility = View.VISIBLE
            attribution.bind(section, item)
        } else if (item.isStatus) {
            attribution.visibility = View.VISIBLE
            attribution.bindStatus(section, item)
        } else {
            attribution.visibility = View.GONE
        }

        val caption = item.captionText
        setCaption(item, caption)

        likeButton.setOnClickListener { openFlipboardLike() }
        moreButton.setOnClickListener { showMoreMenu() }
        shareButton.setOnClickListener { share() }
        // Does nothing if itemActions was never assigned.
        flipButton.setOnClickListener { itemActions?.openArticle(item, parent as? View ?: this) }
    }

    /**
     * Counts are refreshed on attach, since they may have changed while no observer was
     * registered.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (hasSocialItem) {
            if (item != null) {
                item!!.primaryItem.addObserver(this)
                updateSocialText(item!!.primaryItem)
            }
            if (item != null && item!!.itemForFlipboardLike != null) {
                item!!.itemForFlipboardLike!!.addObserver(commentaryObserver)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Mirrors attach so the primary item and like item keep no reference to a detached view.
        if (hasSocialItem) {
            if (item != null && item!!.primaryItem != null) {
                item!!.primaryItem.removeObserver(this)
            }
            if (item != null && item!!.itemForFlipboardLike != null) {
                item!!.itemForFlipboardLike!!.removeObserver(commentaryObserver)
            }
        }
    }

    /**
     * The caption shows only when the measured height exceeds 300dp in pixels, e.g. more than
     * 600px at density 2.0, and the caption text is non-empty. Visibility is set before
     * super.onMeasure so children are measured with it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val captionColumnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, resources
                .displayMetrics)
        captionView.visibility = if (height > captionColumnWidth && captionView.text.isNotEmpty()) View.VISIBLE else View.GONE
        showCommentBoxDecoration = captionView.visibility == View.VISIBLE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Repeating the current value returns early without recoloring.
     */
    fun setInverted(inverted: Boolean) {
        if (inverted != this.inverted) {
            this.inverted = inverted
            updateButtons()
            val context = context
            val textColor: Int
            if (inverted) {
                textColor = ContextUtils.resolveColor(context, ColorResources.item_action_bar_text_inverted)
            } else {
                textColor = ContextUtils.getColor(context, Color2.itemActionBarTextColor)
            }
            socialTextView.setTextColor(textColor)
            attribution.setInverted(this.inverted)
            captionView.setTextColor(textColor)
            captionView.setInverted(inverted)
            commentBoxDecorationView.setInverted(inverted)
        }
    }

    /**
     * The text update is posted to the main thread whichever thread sends the notification.
     */
    override fun onCommentaryChanged(item: FeedItem) {
        FlipboardManager.instance.postOnMainThread {
            updateSocialText(item)
        }
    }

    companion object {
        /**
         * Hidden views use GONE, so they take no space in the bar.
         */
        private fun setViewVisible(view: View, isVisible: Boolean) {
            view.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }
}
