/*
 * Builds a header with a section avatar or an author row, a title, a description, and options and
 * follow buttons. It inflates its layout, then measures and places each child by hand. The two
 * buttons are anchored at the end edge, and the avatar, title, author row and description are
 * stacked top-down from the start edge. setAvatar chooses which avatar view shows, and
 * bindFollowButton shows the follow button only for a followed section and a signed-in user.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.gui.BaseItemView
import flipboard.gui.FollowButton
import flipboard.model.Image
import flipboard.service.FlipboardManager
import flipboard.service.Section
import res.DimenResources
import res.DrawableResources
import res.Id
import res.Layout
import app.cache.ImageManager
import util.setTextOrGone

class SectionContentGuideHeaderView(context: Context, attrs: AttributeSet) : BaseItemView(context, attrs) {
    enum class AvatarDisplayType {
        HIDDEN,
        SMALL_INLINE,
        LARGE_TOP
    }

    /**
     * Serves as the top and bottom padding and, while the options button is hidden, as the follow
     * button's margin on every side.
     */
    private val contentPadding = resources.getDimensionPixelSize(DimenResources.section_content_guide_header_padding)

    /**
     * Initializers run in declaration order, so this inflation happens before the findViewById
     * fields below, which would otherwise find no children.
     */
    init {
        LayoutInflater.from(getContext()).inflate(Layout.section_content_guide_header, this)
        setPadding(0, contentPadding, 0, contentPadding)
    }

    private val optionsButton = findViewById<View>(Id.section_content_guide_header_options)
    private val followButton = findViewById<FollowButton>(Id.section_content_guide_header_follow)
    private val avatarView = findViewById<ImageView>(Id.section_content_guide_header_section_avatar)
    private val titleView = findViewById<TextView>(Id.section_content_guide_header_title)
    private val authorRow = findViewById<View>(Id.section_content_guide_header_author_row)
    private val authorAvatarView = findViewById<ImageView>(Id.section_content_guide_header_author_avatar)
    private val authorNameView = findViewById<TextView>(Id.section_content_guide_header_author_name)
    private val descriptionView = findViewById<TextView>(Id.section_content_guide_header_description)

    var onOptionsClick: (View) -> Unit = {}
    private var avatarDisplayType = AvatarDisplayType.SMALL_INLINE

    init {
        // The bound function reads onOptionsClick at click time, so the callback can be replaced
        // after construction.
        optionsButton.setOnClickListener(::onOptionsButtonClick)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val h = BaseItemView
        var yStart = paddingTop
        val yEnd = bottom - top - paddingBottom
        val xStart = paddingLeft
        val xEnd = right - left - paddingRight
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL

        // The options and follow buttons are placed from the end edge
        var xEdge = if (rtl) xStart else xEnd
        // xEdge advances by the value placeAligned returns, so the follow button is placed from
        // beside the options button.
        xEdge += h.placeAligned(optionsButton, xEdge, yStart, yEnd, Gravity.TOP, rtl)
        // With the options button shown, the follow button is centred within the options button's
        // top-to-bottom span; otherwise it is top-aligned in the full content height.
        if (optionsButton.visibility == VISIBLE) {
            h.placeAligned(followButton, xEdge, optionsButton.top, optionsButton.bottom, Gravity.CENTER_VERTICAL, rtl)
        } else {
            h.placeAligned(followButton, xEdge, yStart, yEnd, Gravity.TOP, rtl)
        }
        // Each returned height moves yStart down, so the title, author row and description stack
        // directly below one another.
        yStart += h.placeStacked(avatarView, yStart, xStart, xEnd, Gravity.START)
        yStart += h.placeStacked(titleView, yStart, xStart, xEnd, Gravity.START)
        yStart += h.placeStacked(authorRow, yStart, xStart, xEnd, Gravity.START)
        h.placeStacked(descriptionView, yStart, xStart, xEnd, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = BaseItemView
        // Vertical padding is counted first; the buttons' heights are never added, so the measured
        // height comes from the stacked column alone.
        var yAccum = paddingTop + paddingBottom
        measureChildView(optionsButton, widthMeasureSpec, heightMeasureSpec)
        val fbLP = followButton.layoutParams as ViewGroup.MarginLayoutParams
        // The margin must be set before the follow button is measured so that its space includes
        // it; for example, a contentPadding of 16 gives 16 on all four sides when the options
        // button is hidden and 0 when it is shown.
        val followButtonMargin = if (optionsButton.visibility == VISIBLE) 0 else contentPadding
        fbLP.setMargins(followButtonMargin, followButtonMargin, followButtonMargin, followButtonMargin)
        measureChildView(followButton, widthMeasureSpec, heightMeasureSpec)
        // The width of both buttons is passed as widthUsed for the avatar, title and author row,
        // keeping them clear of the buttons; the description is measured without this reservation.
        val xUsed = h.horizontalSpace(optionsButton) + h.horizontalSpace(followButton)
        measureChildWithMargins(avatarView, widthMeasureSpec, xUsed, heightMeasureSpec, 0)
        yAccum += h.verticalSpace(avatarView)
        measureChildWithMargins(titleView, widthMeasureSpec, xUsed, heightMeasureSpec, 0)
        yAccum += h.verticalSpace(titleView)
        measureChildWithMargins(authorRow, widthMeasureSpec, xUsed, heightMeasureSpec, 0)
        yAccum += h.verticalSpace(authorRow)
        measureChildView(descriptionView, widthMeasureSpec, heightMeasureSpec)
        yAccum += h.verticalSpace(descriptionView)

        // The width is taken from the spec's size as given, and the height is the accumulated
        // column.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), yAccum)
    }

    /**
     * HIDDEN hides both avatar views. SMALL_INLINE shows the author row, with its name and the
     * small avatar. LARGE_TOP shows the top avatar and ignores authorNameToSet. In both visible
     * modes the image is loaded with the placeholder, even when avatar is null.
     */
    fun setAvatar(avatarDisplayType: AvatarDisplayType,
                  avatar: Image? = null,
                  authorNameToSet: CharSequence? = null) {
        this.avatarDisplayType = avatarDisplayType
        if (avatarDisplayType === AvatarDisplayType.HIDDEN) {
            avatarView.visibility = GONE
            authorRow.visibility = GONE
        } else {
            val targetImageView: ImageView
            if (avatarDisplayType === AvatarDisplayType.SMALL_INLINE) {
                avatarView.visibility = GONE
                authorRow.visibility = VISIBLE
                authorNameView.setTextOrGone(authorNameToSet)
                targetImageView = authorAvatarView
            } else {
                avatarView.visibility = VISIBLE
                authorRow.visibility = GONE
                targetImageView = avatarView
            }
            ImageManager.create(context).clearBorder().placeholder(DrawableResources.avatar_placeholder).image(avatar).loadIntoView(targetImageView)
        }
    }

    fun setAvatarUrl(avatarDisplayType: AvatarDisplayType, avatarURL: String?, authorName: CharSequence?) {
        // A non-null URL is wrapped as an Image with only largeURL set; a null URL passes null to
        // setAvatar.
        val image = when {
            avatarURL != null -> Image(largeURL = avatarURL)
            else -> null
        }
        setAvatar(avatarDisplayType, image, authorName)
    }

    fun bindFollowButton(section: Section,
                         onShowPersonalizeSheet: () -> Unit) {
        val account = FlipboardManager.instance.user
        // The button shows only when the section is followed by the current user and that user is
        // not anonymous; otherwise it is set to GONE and left unbound.
        val showFollowButton = section.isFollowedBy(account) && !account.isAnonymous()
        followButton.visibility = if (showFollowButton) VISIBLE else GONE
        if (showFollowButton) {
            // Prefers the account's own Section with the same remoteId and falls back to the one
            // passed in.
            val sectionInstance = account.findSectionById(section.remoteId) ?: section
            followButton.setSection(sectionInstance)
            followButton.setFeedId(sectionInstance.remoteId)
            followButton.from = "fast_section_switcher"
            followButton.setOnShowPersonalizeSheet(onShowPersonalizeSheet)
        }
    }

    private fun onOptionsButtonClick(view: View) {
        onOptionsClick.invoke(view)
    }

    fun setDescription(description: CharSequence?) {
        descriptionView.setTextOrGone(description)
    }

    fun setOptionsButtonVisibility(visible: Boolean) {
        optionsButton.visibility = if (visible) VISIBLE else GONE
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
