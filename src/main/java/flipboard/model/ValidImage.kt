package flipboard.model

/**
 * An item's image checked to have an address, with its original pixels and full-page fitness
 * where the server gave them.
 */
open class ValidImage(
    val url: String = "",
    val originalWidth: Int = 0,
    val originalHeight: Int = 0,
    /** Whether the image is good enough (sharp, not a logo) to fill a page. */
    val isSuitableForFullPage: Boolean = false
) {
    /** Width over height; 0 for an image without a height. */
    fun aspectRatio(): Float = if (originalHeight > 0) originalWidth.toFloat() / originalHeight else 0f
}
