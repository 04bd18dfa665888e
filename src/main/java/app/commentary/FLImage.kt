/*
 * Builds display variants from an image's per-size URLs and original dimensions, and picks one URL
 * from them. On first read of firstUrl, the lazy variants list turns each non-blank size URL into
 * a variant scaled to fit that size's box. When a dimension is not positive, it uses one fallback
 * variant instead. firstUrl returns the last variant's URL. equals, hashCode and toString cover
 * every constructor property, not the derived variants.
 */
package app.commentary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

/**
 * Missing fields decode to the defaults, so an image without dimensions counts as 1200 by 1600 and
 * takes the scaling path rather than the fallback.
 */
@Serializable
@SerialName("com.flipboard.data.models.FLImage")
class FLImage(private val originalURL: String? = null, private val smallURL: String? = null, private val mediumURL: String? = null, private val largeURL: String? = null, private val xlargeURL: String? = null, val originalWidth: Int = 1200, val originalHeight: Int = 1600, private val attribution: String? = null, private val canSaveImage: Boolean = true, private val dominantColors: List<Int> = emptyList(), private val isSuitableForFullPage: Boolean = false, private val isStill: Boolean = true, private val focus: Focus2? = null, private val noCrop: Boolean = false) {
    private val variants: List<ImageVariant> by lazy {
        // Fallback URL when a dimension is not positive: the first non-blank of large, medium,
        // small, xlarge.
        val imageUrl = listOfNotNull(largeURL, mediumURL, smallURL, xlargeURL).firstOrNull { it.isNotBlank() };
        val width = originalWidth;
        val height = originalHeight;
        // Without known dimensions only one variant at the original size can be described
        if ((width <= 0 || height <= 0) && imageUrl != null) listOf(ImageVariant(imageUrl, width, height))
        else listOfNotNull(variant(smallURL, ImageSize.S), variant(mediumURL, ImageSize.M), variant(
            largeURL, ImageSize.L), variant(xlargeURL, ImageSize.XL))
    }

    /**
     * This is xlarge if present, else large, medium or small, or the single fallback URL. It is
     * null when no size URL is non-blank; originalURL is never consulted.
     */
    val firstUrl: String?
        get() = variants.lastOrNull()?.url

    private class ImageVariant(val url: String, private val width: Int, private val height: Int)

    /**
     * A null or blank URL returns null, so listOfNotNull drops that size. Non-positive dimensions
     * reach this only when every size URL is blank, so it returns before dividing.
     */
    private fun variant(originalUrl: String?, size: ImageSize) : ImageVariant? {
        if (originalUrl == null || originalUrl.isBlank()) return null
        // Longest side of the bounding box for each size; XL keeps the original dimensions
        val maxSide = when (size) {
            ImageSize.S -> 240.0f
            ImageSize.M -> 500.0f
            ImageSize.L -> 1024.0f
            else -> return ImageVariant(originalUrl, originalWidth, originalHeight)
        }
        /**
         * The smaller ratio fits both sides in the box: for 1200 by 1600 at size M, 500/1200 ≈
         * 0.417 and 500/1600 = 0.3125, giving 375 by 500.
         */
        val scale = (maxSide / originalWidth).coerceAtMost(maxSide / originalHeight)
        /**
         * A scale of 1 or more means the original already fits, so nothing is enlarged; 200 by 100
         * at S gives 1.2 and stays 200 by 100.
         */
        return if (scale >= 1.0f) ImageVariant(originalUrl, originalWidth, originalHeight)
        else ImageVariant(originalUrl, (originalWidth * scale).roundToInt(), (originalHeight * scale).roundToInt())
    }

    /**
     * Variants are built in this declaration order, which makes the last one the largest available
     * size.
     */
    enum class ImageSize {
        S, M, L, XL
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is FLImage) return false;

        if (originalURL != other.originalURL) return false;
        if (smallURL != other.smallURL) return false;
        if (mediumURL != other.mediumURL) return false;
        if (largeURL != other.largeURL) return false;
        if (xlargeURL != other.xlargeURL) return false;
        if (originalWidth != other.originalWidth) return false;
        if (originalHeight != other.originalHeight) return false;
        if (attribution != other.attribution) return false;
        if (canSaveImage != other.canSaveImage) return false;
        if (dominantColors != other.dominantColors) return false;
        if (isSuitableForFullPage != other.isSuitableForFullPage) return false;
        if (isStill != other.isStill) return false;
        if (focus != other.focus) return false;
        if (noCrop != other.noCrop) return false;

        return true
    }

    /**
     * Folds the same fields as equals with multiplier 31, counting null as 0 and booleans as 1 or
     * 0, so equal images hash alike.
     */
    override fun hashCode(): Int {
        var arrowColor = originalURL?.hashCode() ?: 0;
        arrowColor = arrowColor * 31 + (smallURL?.hashCode() ?: 0);
        arrowColor = arrowColor * 31 + (mediumURL?.hashCode() ?: 0);
        arrowColor = arrowColor * 31 + (largeURL?.hashCode() ?: 0);
        arrowColor = arrowColor * 31 + (xlargeURL?.hashCode() ?: 0);
        arrowColor = arrowColor * 31 + originalWidth;
        arrowColor = arrowColor * 31 + originalHeight;
        arrowColor = arrowColor * 31 + (attribution?.hashCode() ?: 0);
        arrowColor = arrowColor * 31 + (if (canSaveImage) 1 else 0);
        arrowColor = arrowColor * 31 + dominantColors.hashCode();
        arrowColor = arrowColor * 31 + (if (isSuitableForFullPage) 1 else 0);
        arrowColor = arrowColor * 31 + (if (isStill) 1 else 0);
        arrowColor = arrowColor * 31 + (focus?.hashCode() ?: 0);
        arrowColor = arrowColor * 31 + (if (noCrop) 1 else 0);

        return arrowColor
    }

    override fun toString(): String = "FLImage(originalURL=$originalURL" +
        ", smallURL=$smallURL" +
        ", mediumURL=$mediumURL" +
        ", largeURL=$largeURL" +
        ", xlargeURL=$xlargeURL" +
        ", originalWidth=$originalWidth" +
        ", originalHeight=$originalHeight" +
        ", attribution=$attribution" +
        ", canSaveImage=$canSaveImage" +
        ", dominantColors=$dominantColors" +
        ", isSuitableForFullPage=$isSuitableForFullPage" +
        ", isStill=$isStill" +
        ", focus=$focus" +
        ", noCrop=$noCrop)"

}
