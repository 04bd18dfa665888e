package flipboard.model

/** An item's image that was checked to have a size: its original pixels and full-page fitness. */
open class ValidImage(
    val originalWidth: Int,
    val originalHeight: Int,
    /** Whether the image is good enough (sharp, not a logo) to fill a page. */
    val isSuitableForFullPage: Boolean
) {
    /** Width over height; 0 for an image without a height. */
    fun aspectRatio(): Float = if (originalHeight > 0) originalWidth.toFloat() / originalHeight else 0f
}
