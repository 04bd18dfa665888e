/*
 * Renders one feed item as a story tile. bind copies the attribution, title, excerpt, inline video
 * or images, video overlay and paywall state into the inflated child views, and the measure and
 * layout passes then arrange them. onMeasure takes the size offered by the parent and picks
 * FULL_BLEED when that width exceeds half the screen width, IMAGE_TOP otherwise. It then calls
 * setLayout to restyle the children before measuring them in an order that builds up the used
 * height. onLayout positions the children with InputStep helpers and relies on the layout field
 * chosen during the last measure, and it reads the media choice that bind made through
 * imageOrVideoView.
 */
package flipboard.gui.section.item

import android.content.Context
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import util.ContextUtils
import util.MainHandler

import flipboard.gui.FLFlippableVideoView
import flipboard.gui.FLMediaViewGroup
import flipboard.gui.FLStaticTextView
import flipboard.gui.component.PaywallIndicatorView
import flipboard.gui.bindDimen
import flipboard.gui.bindView
import flipboard.gui.section.AttributionSmall
import flipboard.gui.BaseItemView as InputStep
import flipboard.gui.section.item.StoryTileView.TileLayout.FULL_BLEED
import flipboard.gui.section.item.StoryTileView.TileLayout.IMAGE_TOP
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.ItemFromServer
import flipboard.service.Section
import flipboard.service.FlipboardManager as AppState

import app.cache.SocialHelper
import app.cache.VideoSourceResolver
import app.cache.getActivityFromView

import ql.ColorResources
import ql.DimenResources
import ql.Id
import ql.Layout
import ql.Color2

/**
 * A [InputStep] that shows a tile with an image or video, a title and an excerpt. The tile switches to a
 * full bleed layout when it is wider than half of the screen.
 */
class StoryTileView(context: Context) : InputStep(context), TileItemContract {

    /**
     * The two arrangements chosen in onMeasure from the tile width: media at the top with text
     * below it, or media filling the tile with the title placed near its bottom.
     */
    enum class TileLayout {
        IMAGE_TOP,
        FULL_BLEED
    }

    /**
     * Resolves to whichever media child bind left showing: videoView only while it is VISIBLE,
     * otherwise imageView, even when imageView is GONE.
     */
    private val imageOrVideoView: View get() = if (videoView.visibility == View.VISIBLE) videoView else imageView
    private val paywallIndicatorView: PaywallIndicatorView by bindView(Id.story_tile_paywall_indicator)
    private val titleView: TextView by bindView(Id.story_tile_title)
    private val excerptView: FLStaticTextView by bindView(Id.story_tile_excerpt)
    private val imageView: FLMediaViewGroup by bindView(Id.story_tile_image)
    private val videoView: FLFlippableVideoView by bindView(Id.story_tile_video)
    private val videoIconView: ImageView by bindView(Id.story_tile_video_icon)
    private val playbackDurationTextView: TextView by bindView(Id.story_tile_playback_duration)
    private val smallAttributionView: AttributionSmall by bindView(Id.story_tile_attribution)

    /**
     * Tile margin in pixels, used for the media insets in IMAGE_TOP and for the duration label's
     * right and bottom insets.
     */
    private val margin by bindDimen(DimenResources.tile_margin)
    /**
     * Both listeners forward taps on the images to this tile's own click handling, so tapping the
     * media acts like tapping the tile.
     */
    private val onClickListener = OnClickListener { this.performClick() }
    private val onLongClickListener = OnLongClickListener { this.performLongClick() }

    /**
     * Set by bind; code outside bind checks isInitialized before reading it, because a measure
     * pass can run before any item is bound.
     */
    private lateinit var item: FeedItem
    private var section: Section? = null

    private var useCroppableImages: Boolean = false
    /**
     * Last layout picked in onMeasure; onLayout reads it, so a tile must be measured before it is
     * laid out.
     */
    private var layout = TileLayout.IMAGE_TOP
    /**
     * Requested auto-play flag; getAllowAutoPlay combines it with the video player availability
     * check.
     */
    private var allowAutoPlay: Boolean = false
    private var homeCarouselCover: Boolean = false

    init {
        View.inflate(context, Layout.story_tile, this)
    }

    /**
     * Restyles the children for the given layout: background, media foregrounds, margins, paywall
     * width and variant, title color, font and size, and excerpt visibility. It runs on every
     * measure pass, so the styling follows the current width rather than the state at bind time.
     */
    private fun setLayout(layout: TileLayout) {
        this.layout = layout

        val useFullBleed = layout === FULL_BLEED
        if (smallAttributionView.visibility != View.GONE) {
            smallAttributionView.setInverted(useFullBleed)
        }

        // These casts assume MarginLayoutParams on each child; margins changed here take effect in
        // the measure calls that follow in onMeasure.
        val mediaViewLP = imageOrVideoView.layoutParams as ViewGroup.MarginLayoutParams
        val playbackDurationLP = playbackDurationTextView.layoutParams as ViewGroup.MarginLayoutParams
        val paywallIndicatorLP = paywallIndicatorView.layoutParams as ViewGroup.MarginLayoutParams
        when {
            useFullBleed -> {
                // With no media, a full-bleed tile has nothing behind the title, so a solid tile
                // color is drawn; with media, foreground drawables are laid over the image and the
                // video instead.
                if (imageOrVideoView.visibility == View.GONE) {
                    setBackgroundColor(ContextUtils.getColor(context, ColorResources.tile_background))
                } else {
                    background = null
                    imageView.setMediaViewGroupForeground(
                            ResourcesCompat.getDrawable(resources, ColorResources.tile_image_foreground, null))
                    videoView.foreground = ResourcesCompat.getDrawable(resources, ColorResources.tile_video_foreground, null)
                }
                // Full bleed drops the media margins so the media touches the tile edges, and
                // keeps only a right inset on the duration label.
                mediaViewLP.setMargins(0, 0, 0, 0)
                playbackDurationLP.setMargins(0, 0, margin, 0)
                // The paywall indicator sizes to its content in full bleed and spans the full
                // width in IMAGE_TOP.
                paywallIndicatorLP.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            else -> {
                background = null
                imageView.setMediaViewGroupForeground(null)
                videoView.foreground = null
                mediaViewLP.setMargins(margin, margin, margin, 0)
                playbackDurationLP.setMargins(0, 0, margin, margin)
                paywallIndicatorLP.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        paywallIndicatorView.setOverlay(useFullBleed)
        paywallIndicatorView.setUseSmallVariant(!useFullBleed)
        titleView.setTextColor(if (useFullBleed)
            ContextUtils.getColor(context, ColorResources.tile_title_inverted)
        else
            ContextUtils.getAttrColor(context, Color2.tile_title_color))
        val appState = AppState.instance
        // Storyboard items keep the storyboard font in both layouts; other titles are bold in full
        // bleed and regular in IMAGE_TOP. The isInitialized check covers measure passes that run
        // before the first bind.
        titleView.typeface = when {
            ::item.isInitialized && item.isStoryboardSection -> appState.storyboardFont()
            useFullBleed -> appState.boldFont()
            else -> appState.regularFont()
        }
        titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(
                        if (useFullBleed) DimenResources.tile_title_text_size_large else DimenResources.tile_title_text_size).toFloat())

        // In IMAGE_TOP, onMeasure sets this visibility again according to whether media is shown.
        excerptView.visibility = if (useFullBleed) View.GONE else View.VISIBLE
    }

    /**
     * Compares measured sizes, so it must run after both the media view and videoIconView are
     * measured, which onMeasure does in that order.
     */
    private fun hideVideoIconIfTooLarge() {
        // make sure the overlay is smaller than the media view
        if (videoIconView.visibility == View.GONE) {
            return
        }

        val mediaWidth = imageOrVideoView.measuredWidth
        val mediaHeight = imageOrVideoView.measuredHeight
        val iconWidth = videoIconView.measuredWidth
        val iconHeight = videoIconView.measuredHeight

        // if the icon takes more than 80% of the media view, hide it
        if (iconWidth > mediaWidth * 0.8f || iconHeight > mediaHeight * 0.8f) {
            // For a 300x200 media view the limits are 240 and 160 pixels, so an icon 170 pixels
            // tall is hidden even though it fits the width. It stays GONE until the next bind of a
            // video item makes it visible again.
            videoIconView.visibility = View.GONE
        }
    }

    /**
     * Returns without touching any view when parentSection or item is null, so the tile keeps
     * showing its previous item. A null section falls back to parentSection. Each block below sets
     * its view's visibility explicitly, so a recycled tile does not carry state over from the item
     * it showed before.
     */
    override fun bind(section: Section?, parentSection: Section?, item: FeedItem?) {
        if (parentSection == null || item == null) {
            return
        }
        this.section = section ?: parentSection
        this.item = item

        /* small attribution */
        smallAttributionView.apply {
            // The attribution view's own shouldBeVisible decides visibility, and tapping it opens
            // the social card for this item.
            visibility = if (shouldBeVisible()) View.VISIBLE else View.GONE
            setItem(parentSection, item)
            setOnClickListener {
                SocialHelper.showSocialCard(item, parentSection,
                        this@StoryTileView.getActivityFromView(), "layout_button", false)
            }
        }

        /* title */
        titleView.apply {
            val strippedTitle = item.strippedTitle
            // A null or blank title hides the view; storyboard items get the storyboard font here
            // and again in setLayout.
            if (strippedTitle.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                text = strippedTitle
                if (item.isStoryboardSection) {
                    typeface = AppState.instance.storyboardFont()
                }
                visibility = View.VISIBLE
            }
        }

        /* excerpt */
        excerptView.apply {
            val strippedExcerpt = item.strippedExcerptText
            if (strippedExcerpt.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                setTextWithLanguage(strippedExcerpt, item.language)
                visibility = View.VISIBLE
            }
        }

        /* media*/
        val inlineVideo: ItemFromServer? = item.inlineH264VideoItem
        // The video path needs an inline H.264 item and getAllowAutoPlay, which also requires a
        // usable video player; in every other case the image path runs.
        if (inlineVideo != null && getAllowAutoPlay()) {
            imageView.visibility = View.GONE
            videoView.visibility = View.VISIBLE
            // The clip URL is preferred, with the full H.264 URL as the fallback.
            videoView.setVideoUrl(inlineVideo.videoClipURL ?: inlineVideo.h264URL)

            when {
                // Dimensions come from the video item only when both are nonzero; a video
                // reporting 0x720 takes the available image's original size instead, and without
                // an image no dimensions are set.
                inlineVideo.width != 0 && inlineVideo.height != 0 -> videoView.setVideoDimensions(inlineVideo.width,
                        inlineVideo.height)
                else -> item.availableImage?.let {
                    videoView.setVideoDimensions(it.original_width, it.original_height)
                }
            }
            videoView.setAutoPlay(getAllowAutoPlay())
        } else {
            videoView.visibility = View.GONE
            // Without an available image the media view is hidden, which sends onMeasure's
            // IMAGE_TOP branch down its text-only path.
            item.availableImage?.let {
                imageView.visibility = View.VISIBLE
                val croppableImages: List<Image> = when {
                    useCroppableImages -> item.getCroppableImages(4)
                    else -> listOf(it)
                }
                if (croppableImages.isNotEmpty()) {
                    imageView.setImages(croppableImages, onClickListener, onLongClickListener)
                }
            } ?: run { imageView.visibility = View.GONE }
        }

        /* video overlay */
        val videoItem: ItemFromServer? = item.inlineH264OrYoutubeVideoItem ?: if (item.isVideo) item else null
        if (videoItem != null) {
            videoIconView.visibility = View.VISIBLE
            // Only positive durations are formatted; zero or negative ones pass null.
            // DateUtils.formatElapsedTime reads the value as seconds, so 95 becomes 01:35.
            val duration = videoItem.duration.takeIf { it > 0 }
            val durationText = duration?.let { DateUtils.formatElapsedTime(it) }
            ContextUtils.setTextOrHide(playbackDurationTextView, durationText)
        } else {
            videoIconView.visibility = View.GONE
            playbackDurationTextView.visibility = View.GONE
        }

        // if this item is not an ad, we might want to show the paywall indicator
        val notAnAd = item.flintAd == null && item.parentGroup?.flintAd == null
        paywallIndicatorView.visibility = if (notAnAd && item.paywall) View.VISIBLE else View.GONE
    }

    val isPlaceholder: Boolean = false

    override fun getView(): StoryTileView = this

    override fun getItem(): FeedItem = item

    override fun isSticky(): Boolean = false

    /**
     * Routes to setChildClickListener, which attaches the listener only when getChildView returns
     * a view for the id.
     */
    override fun setClickListener(clickListenerId: Int, listener: OnClickListener) = setChildClickListener(clickListenerId, listener)

    fun setChildClickListener(childIndex: Int, onClickListener: OnClickListener) {
        getChildView(childIndex)?.setOnClickListener(onClickListener)
    }

    fun getChildView(component: Int): View? {
        return null
    }

    fun canScrollByOffset(offset: Int): Boolean = false

    override fun isOffsetHandled(offset: Int): Boolean = canScrollByOffset(offset)

    /*************
     * Layouting *
     *************/

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The tile takes exactly the size the parent offers and ignores the spec modes.
        val contentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val contentHeight = MeasureSpec.getSize(heightMeasureSpec)

        setMeasuredDimension(contentWidth, contentHeight)

        val screenWidth = MainHandler.screenWidth()
        val commonLayout = when {
            // On a 1080-pixel-wide screen, a 600-pixel tile is full bleed and a 540-pixel tile is
            // IMAGE_TOP, since the comparison is strict.
            contentWidth > screenWidth / 2 -> FULL_BLEED
            else -> IMAGE_TOP
        }
        // setLayout runs before any child is measured because it changes child margins, text size
        // and excerpt visibility.
        setLayout(commonLayout)

        // These two are measured first: hideVideoIconIfTooLarge needs the icon's size, and the
        // attribution's vertical margin seeds the used height for the other children.
        measureChildView(videoIconView, widthMeasureSpec, heightMeasureSpec)
        measureChildView(smallAttributionView, widthMeasureSpec, heightMeasureSpec)
        val layoutHelper = InputStep
        // Used height passed to measureChildWithMargins; it grows by InputStep.verticalMargin of
        // each measured child, so later children get the height that is left.
        var currentOffset = layoutHelper.verticalMargin(smallAttributionView)
        when (layout) {
            IMAGE_TOP -> {
                measureChildWithMargins(paywallIndicatorView, widthMeasureSpec, 0, heightMeasureSpec, currentOffset)
                currentOffset += layoutHelper.verticalMargin(paywallIndicatorView)
                if (imageOrVideoView.visibility == View.VISIBLE) {
                    // With media, the title is capped at two lines and measured before the media,
                    // so the media gets the remaining height, and the excerpt is hidden.
                    titleView.maxLines = 2
                    measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, currentOffset)
                    currentOffset += layoutHelper.verticalMargin(titleView)

                    // use full width
                    measureChildWithMargins(imageOrVideoView, widthMeasureSpec, 0, heightMeasureSpec, currentOffset)
                    hideVideoIconIfTooLarge()
                    measureChildView(playbackDurationTextView, widthMeasureSpec, heightMeasureSpec)
                    excerptView.visibility = View.GONE // not used here

                } else {
                    measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, currentOffset)
                    currentOffset += layoutHelper.verticalMargin(titleView)

                    playbackDurationTextView.visibility = View.GONE // not shown here

                    // Without media, the excerpt comes back only when the bound item has a
                    // non-blank excerpt, overriding what setLayout set.
                    excerptView.visibility = if (::item.isInitialized && !item.strippedExcerptText.isNullOrBlank()) View.VISIBLE else View.GONE // visible here when there is an excerpt
                    measureChildWithMargins(excerptView, widthMeasureSpec, 0, heightMeasureSpec, currentOffset)
                }
            }
            FULL_BLEED -> {
                measureChildView(paywallIndicatorView, widthMeasureSpec, heightMeasureSpec)
                // without accounting previous views margins, because we want the image to touch the borders
                measureChildWithMargins(imageOrVideoView, widthMeasureSpec, 0, heightMeasureSpec, 0)
                hideVideoIconIfTooLarge()
                measureChildView(playbackDurationTextView, widthMeasureSpec, heightMeasureSpec)
                // The title is narrowed by the duration label's horizontal margin because both sit
                // on the same bottom row in onLayout.
                measureChildWithMargins(titleView, widthMeasureSpec,
                        layoutHelper.horizontalMargin(playbackDurationTextView), heightMeasureSpec, currentOffset)
            }
        }
    }

    /**
     * Places the media view at the top-left first, because the video icon, the duration label and
     * the IMAGE_TOP text are positioned from its bounds. middleOffset is derived from where the
     * attribution lands at the bottom, and full-bleed text is stacked upward from it.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop

        val width = r - l
        val height = b - t

        val layoutHelper = InputStep
        // Starting offset for IMAGE_TOP text: paddingTop plus the value positionTop returns for
        // the media view.
        val currentOffset = paddingTop + layoutHelper.positionTop(imageOrVideoView, paddingTop, paddingLeft, width, Gravity.LEFT)

        // video overlay
        layoutHelper.positionCenter(videoIconView,
                imageOrVideoView.left, imageOrVideoView.top, imageOrVideoView.right, imageOrVideoView.bottom)

        val middleOffset = height - layoutHelper.positionBottom(smallAttributionView, height, paddingLeft, width, Gravity.LEFT)
        when (layout) {
            IMAGE_TOP -> {
                var offset = currentOffset
                // video duration
                layoutHelper.positionBottom(playbackDurationTextView,
                        imageOrVideoView.bottom, imageOrVideoView.left, imageOrVideoView.right, Gravity.END)
                // The paywall indicator goes below the media and the title below it; the excerpt
                // is placed from titleView.bottom, so the title must be positioned first.
                offset += layoutHelper.positionTop(paywallIndicatorView, offset, paddingLeft, width,
                        Gravity.CENTER)
                layoutHelper.positionTop(titleView, offset, paddingLeft, width, Gravity.LEFT)
                layoutHelper.positionTop(excerptView, titleView.bottom, paddingLeft, width, Gravity.LEFT)
            }
            FULL_BLEED -> {
                // Title at the left and duration at the right share the row ending at
                // middleOffset; the paywall indicator is then placed above the title.
                layoutHelper.positionBottom(titleView, middleOffset, paddingLeft, width, Gravity.LEFT)
                // video duration
                layoutHelper.positionBottom(playbackDurationTextView,
                        middleOffset, paddingLeft, width, Gravity.RIGHT)
                // child may have margins
                val titleMarginLp = titleView.layoutParams as? ViewGroup.MarginLayoutParams
                val topMargin = titleMarginLp?.topMargin ?: 0
                // Subtracting the title's top margin keeps the indicator above that margin: a
                // title at top 400 with an 8-pixel margin puts the indicator's bottom at 392.
                val topOffset = titleView.top - topMargin
                layoutHelper.positionBottom(paywallIndicatorView, topOffset, paddingLeft,
                        width, Gravity.LEFT)
            }
        }
    }

    fun setAllowAutoPlay(allowAutoPlay: Boolean) {
        this.allowAutoPlay = allowAutoPlay
    }

    /**
     * Both the flag and VideoSourceResolver.canUseVideoPlayer must hold, and the result is read
     * only in bind, so a change shows on the next bind.
     */
    fun getAllowAutoPlay(): Boolean = this.allowAutoPlay && VideoSourceResolver.canUseVideoPlayer()

    fun setHomeCarouselCover(homeCarouselCover: Boolean) {
        this.homeCarouselCover = homeCarouselCover
    }
}
