/*
 * Shows an MRAID rich-media ad as a feed tile by loading the item's script into an MraidView and
 * scaling it down to fit the tile. bind loads the script once and wires the MraidView callbacks:
 * each native action (browser, dial, SMS, video) first reports a click, then runs its handler.
 * Expand and close report metrics and add or remove a back-press listener. The loaded callback may
 * create a WebView measurement session for preembedded ads, which logImpression starts and
 * onDetachedFromWindow finishes. onMeasure stores the scaled size that onLayout then uses to
 * center the ad.
 */
package flipboard.gui.section.item

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import util.dpToPx
import util.getAttrColor
import util.getColorCompat
import en.AdImpressionView
import flipboard.activities.FlipboardActivity
import flipboard.gui.BaseItemView
import flipboard.gui.bindView
import flipboard.gui.board.BoardUtils
import flipboard.gui.bindDimen
import flipboard.model.FeedItem
import flipboard.mraid.MraidView
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ActivityLauncher
import app.vast.WebViewMeasurementSession
import app.cache.ActiveStateTracker
import app.cache.formatFlipboardAndroidUserAgent
import app.cache.getActivityFromView
import ql.AttrResources
import ql.ColorResources
import ql.DimenResources
import ql.DrawableResources
import ql.Id
import ql.Layout

class MraidAdItemView(context: Context) : BaseItemView(context), TileItemContract, AdImpressionView, ActiveStateTracker.Listener {
    private val itemSpaceOverflow by bindDimen(DimenResources.item_space_overflow)
    private val mraidView: MraidView by bindView(Id.mraid_view)

    private lateinit var contentItem: FeedItem
    private val visibilityTracker = ActiveStateTracker(this)

    private val adIcon = ImageView(context)
    private val showAdIcon = BoardUtils.isAdOptionsEnabled()
    /**
     * Written by onMeasure and read by onLayout to center the ad, so they only hold real values
     * after a measure pass.
     */
    private var scaledWidth = 0
    private var scaledHeight = 0
    /**
     * Once true, every later bind returns at once, so a reused view keeps showing the first ad it
     * loaded.
     */
    private var loaded = false
    /**
     * bind reads this only to set the background color, so setLightBackground must come before
     * bind for the background to change; the icon tint is refreshed in both places.
     */
    private var lightBackground = false
    /**
     * True when the item size is 1x1; such an ad loses its padding and is stretched to the full
     * measured size instead of being scaled.
     */
    private var tinyAd = false
    var onMraidViewLoaded: (() -> Unit)? = null
    private var impressionTracker: WebViewMeasurementSession? = null

    /**
     * Collects the click value, tracking URLs, flint ad and DFP template from the bound item and
     * reports them with a fixed "celtraTag" label; every native-feature callback in bind calls
     * this before acting.
     */
    private fun trackClick() {
        val callToAction = contentItem.getClickValue()
        val trackingUrls = contentItem.getClickTrackingUrls()
        val flintAd = contentItem.flintAd
        val dfpNativeCustomTemplateAd = contentItem.getDfpNativeCustomTemplateAd()
        AdManager2.trackClick(callToAction, trackingUrls, flintAd, dfpNativeCustomTemplateAd, "celtraTag", false)
    }

    init {
        View.inflate(context, Layout.item_mraid_ad, this)
        setPadding(0, itemSpaceOverflow, 0, itemSpaceOverflow)
        if (showAdIcon) {
            with(adIcon) {
                setImageResource(DrawableResources.ic_ad_options)
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val padding: Int = resources.getDimensionPixelSize(DimenResources.ad_options_padding)
                setPadding(padding, padding, padding, padding)
            }
            addView(adIcon)
        }
        adIcon.visibility = if (showAdIcon) View.VISIBLE else View.GONE
    }

    override fun bind(section: Section?, targetSection: Section?, item: FeedItem?) {
        // A null item leaves the view untouched, and a loaded view ignores rebinding.
        if (loaded || item == null) return
        contentItem = item
        if (lightBackground) setBackgroundColor(context.getAttrColor(AttrResources.light_background_color))
        // The item size is converted with dpToPx into the MraidView's layout params, which
        // onMeasure later treats as the unscaled display size.
        contentItem.size?.let {
            tinyAd = it.width == 1 && it.height == 1
            with(mraidView.layoutParams) {
                width = dpToPx(it.width, getActivityFromView())
                height = dpToPx(it.height, getActivityFromView())
            }
        }
        if (tinyAd) {
            setPadding(0, 0, 0, 0)
        }
        mraidView.setUserAgentFormatter(::formatFlipboardAndroidUserAgent)
        mraidView.setSupportedFeatures(setOf(MraidView.Feature.TEL, MraidView.Feature.SMS))
        mraidView.setMraidNativeFeatureOpenBrowser { url ->
            trackClick()
            AdManager2.getFlintAdUrl(getActivityFromView(), targetSection, contentItem.flintAd, url)
        }
        mraidView.setMraidNativeFeatureCallTel { url ->
            trackClick()
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            getActivityFromView().startActivity(intent)
        }
        mraidView.setMraidNativeFeatureSendSms { url ->
            trackClick()
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            getActivityFromView().startActivity(intent)
        }
        mraidView.setMraidNativeFeaturePlayVideo { url ->
            trackClick()
            val videoItem = FeedItem()
            videoItem.id = url
            videoItem.sourceURL = url
            videoItem.type = "video"
            videoItem.dateCreated = System.currentTimeMillis()
            ActivityLauncher.startVideoActivity(getActivityFromView(), videoItem, "layout")
        }
        // A single listener instance is shared so that the close callback removes exactly the
        // instance that expand added.
        val resumeCallback = FlipboardActivity.OnBackPressedListener { resumePlayback() }
        mraidView.setMraidViewLoaded {
            contentItem.flintAd?.let { flintAd ->
                if (flintAd.opensdk_preembedded) {
                    // Session creation is posted to the main thread rather than run inside the
                    // loaded callback.
                    FlipboardManager.instance.postOnMainThread {
                        impressionTracker = WebViewMeasurementSession.create(mraidView.getWebView())
                    }
                }
            }
            onMraidViewLoaded?.invoke()
        }
        mraidView.setMraidViewExpanded {
            AdManager2.trackMetricValue(contentItem.metricValues?.tap_to_expand, contentItem.flintAd, true, false)
            getActivityFromView().addOnBackPressedListener(resumeCallback)
        }
        mraidView.setMraidViewClosed {
            AdManager2.trackMetricValue(contentItem.metricValues?.collapse, contentItem.flintAd, true, false)
            getActivityFromView().removeOnBackPressedListener(resumeCallback)
        }
        // A missing script is loaded as an empty string, and a missing flint ad counts as not
        // preembedded.
        mraidView.loadScript(contentItem.script ?: "", contentItem.flintAd?.opensdk_preembedded ?: false)
        loaded = true
        adIcon.imageTintList = ColorStateList.valueOf(context.getColorCompat(if (lightBackground) ColorResources.tint_on_light_background else ColorResources.tint_on_dark_background))
        adIcon.setOnClickListener { openItem(this, targetSection, item, it) }

    }

    /**
     * Collapses the expanded ad on back press and always returns true to the back-press listener.
     */
    private fun resumePlayback(): Boolean {
        mraidView.collapse()
        return true
    }

    /**
     * The measurement session is started on every call, but the impression is only reported and
     * recorded while the ad's impressionLogged flag is false.
     */
    override fun logImpression() {
        contentItem.flintAd?.let { flintAd ->
            impressionTracker?.start()
            if (!flintAd.impressionLogged) {
                AdManager2.trackImpression(
                        flintAd.impressionValue,
                        AdManager2.MetricType.IMPRESSION,
                        flintAd.impression_tracking_urls,
                        false,
                        flintAd,
                        this)
                impressionTracker?.recordImpression()
            }
        }
    }

    override fun onDetachedFromWindow() {
        // The isInitialized check covers views detached before any bind; the session is finished
        // and dropped only once the impression has been logged.
        if (this::contentItem.isInitialized) contentItem.flintAd?.let {
            if (it.impressionLogged) {
                impressionTracker?.finish()
                impressionTracker = null
            }
        }

        super.onDetachedFromWindow()
    }

    /**
     * Centers the scaled ad inside the padded area, e.g. a 400 px wide view with no padding and
     * scaledWidth 300 gives innerLeft = 0 + (400 - 0 - 300) / 2 = 50; the ad icon sits at the
     * bottom end.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val availableLeft = paddingLeft
        val availableTop = paddingTop
        val availableBottom = bottom - top - paddingBottom
        val availableRight = right - left - paddingRight
        val innerLeft = availableLeft + (availableRight - availableLeft - scaledWidth) / 2
        val innerTop = availableTop + (availableBottom - availableTop - scaledHeight) / 2

        BaseItemView.apply {
            layoutTop(
                    mraidView,
                    innerTop,
                    innerLeft,
                    availableRight,
                    Gravity.START)

            layoutBottom(
                    adIcon,
                    availableBottom,
                    availableLeft,
                    availableRight,
                    Gravity.END)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val specHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        // A tiny ad fills the whole spec size, padding included, since bind already set its
        // padding to zero.
        if (tinyAd) {
            scaledWidth = specWidth
            scaledHeight = specHeight
            mraidView.measure(
                    View.MeasureSpec.makeMeasureSpec(scaledWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(scaledHeight, View.MeasureSpec.EXACTLY))
        } else {
            val availableWidth = specWidth - paddingLeft - paddingRight
            val availableHeight = specHeight - paddingTop - paddingBottom

            val displayWidth = mraidView.layoutParams.width
            val displayHeight = mraidView.layoutParams.height

            // Example: available 360x400 and display 600x500 give widthFraction 0.6 and
            // heightFraction 0.8; the ad is landscape and 400 > 500 * 0.6 = 300, so 0.6 is used
            // and the scaled size is 360x300.
            val widthFraction = availableWidth.toFloat() / displayWidth.toFloat()
            val heightFraction = availableHeight.toFloat() / displayHeight.toFloat()

            // Only landscape ads whose width-fitted height leaves room use the width fraction.
            // Portrait and square ads fit by height, or by width when that fraction is smaller.
            val scaleFraction: Float = if (displayWidth > displayHeight && availableHeight.toFloat() > displayHeight * widthFraction) {
                widthFraction
            } else {
                minOf(heightFraction, widthFraction)
            }

            // Capping at 1 means the ad is only ever shrunk, never enlarged.
            val adjustedScaleFraction = minOf(scaleFraction, 1f)
            mraidView.scaleX = adjustedScaleFraction
            mraidView.scaleY = adjustedScaleFraction
            scaledWidth = (displayWidth * adjustedScaleFraction).toInt()
            scaledHeight = (displayHeight * adjustedScaleFraction).toInt()

            // Scaling keeps the view's center in place under the default pivot, so shifting by
            // half the size change moves the visible ad back to the view's top-left. In the
            // example, translationX = (360 - 600) / 2 = -120 and translationY = (300 - 500) / 2 =
            // -100.
            val scaleDiffWidth = (scaledWidth - displayWidth).toFloat()
            mraidView.translationX = scaleDiffWidth / 2
            val scaleDiffHeight = (scaledHeight - displayHeight).toFloat()
            mraidView.translationY = scaleDiffHeight / 2

            // The MraidView is measured at its unscaled size; the scale and translation only
            // change how it is drawn.
            mraidView.measure(
                    View.MeasureSpec.makeMeasureSpec(displayWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(displayHeight, View.MeasureSpec.EXACTLY))
        }
        measureChildView(adIcon, widthMeasureSpec, heightMeasureSpec)
        // The tile always takes the full size offered by the parent's specs, whatever the ad's
        // size.
        setMeasuredDimension(specWidth, specHeight)
    }

    /**
     * Updates the icon tint right away and stores the flag that bind reads for the background
     * color.
     */
    fun setLightBackground(value: Boolean) {
        adIcon.imageTintList = ColorStateList.valueOf(context.getColorCompat(if (value) ColorResources.tint_on_light_background else ColorResources.tint_on_dark_background))
        lightBackground = value
    }

    /**
     * Destroys the MraidView; the view is not reloaded afterwards because loaded stays true.
     */
    fun releaseMraidView() {
        mraidView.destroy()
    }

    override fun setClickListener(clickListenerId: Int, listener: View.OnClickListener) { }

    override fun isOffsetHandled(offset: Int): Boolean = false

    override fun getItem(): FeedItem = contentItem

    override fun getView(): MraidAdItemView = this

    override fun onTimeChanged(delta: Long) { }

    override fun isSticky(): Boolean = false

    /**
     * Forwards the state to the visibility tracker and returns the value it was given.
     */
    override fun setActive(active: Boolean): Boolean {
        this.visibilityTracker.setActive(active)
        return active
    }

}

/**
 * Opens the ad options for the item, using this tile's activity and the target section; the ad
 * icon's click listener calls it.
 */
private fun openItem(view: MraidAdItemView, targetSection: Section?, item: FeedItem, it: View?) =
        BoardUtils.showAdOptions(view.getActivityFromView(), targetSection, item, view)
