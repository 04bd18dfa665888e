package app.cache

import flipboard.model.FeedItem
import flipboard.model.ValidImage
import flipboard.model.ValidItem
import flipboard.service.config
import kotlin.math.abs

object FullBleedChecker {

    /**
     * Checks whether the image of the [FeedItem] provided is suitable for a full bleed display, which for now means:
     * - basic checks - the item is not NSFW, the image is set and it is suitable for full page display.
     * - size checks - the image's original size upscaled 2.5 times must not be smaller than the parent in either
     * dimension (width | height).
     * - aspect ratio checks - the difference between the ratios of the image and the parent must be less than
     * the configured max full bleed ratio difference.
     *
     * Handling NSFW first, then basic checks, then final size and ratio checks means we won't even get into other checks if the objects
     * aren't valid.
     *
     * @param parentWidth
     * The width of the viewport in which you wish to render the asset.
     * @param parentHeight
     * The height of the viewport in which you wish to render the asset.
     *
     * @return Returns false when no suitable image is found, or the source [ValidItem] of the [FeedItem] is NSFW.
     */
    fun isFullBleedEligible(
        item: ValidItem<FeedItem>,
        image: ValidImage?,
        parentWidth: Int,
        parentHeight: Int
    ): Boolean {
        // NSFW items are rejected first, before any image checks.
        if (item.legacyItem.nsfw > 0) {
            return false
        }

        val thumbnail = image ?: return false

        if (!thumbnail.isSuitableForFullPage) {
            return false
        }

        // Check for upscaling using original width / height.
        val upscaledWidth = thumbnail.originalWidth * 2.5f
        val upscaledHeight = thumbnail.originalHeight * 2.5f

        if (upscaledWidth < parentWidth || upscaledHeight < parentHeight) {
            return false
        }

        // Check ratios.
        val containerRatio = parentWidth.toFloat() / parentHeight
        // Strictly less than, so a difference equal to the configured limit is rejected.
        return abs(thumbnail.aspectRatio() - containerRatio) < config.imageMaxFullBleedRatioDifference
    }
}
