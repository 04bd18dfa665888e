package commentary

import androidx.compose.ui.platform.a2_2

private class UrlClickHandler(
    private val text: w1.b_2,
    private val uriHandler: a2_2
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        // Only the first URL annotation covering offset is opened; with none, nothing happens.
        text.getStringAnnotations(tag = "URL", start = offset, end = offset)
            .firstOrNull()
            ?.let { annotation ->
                uriHandler.openUri(annotation.item)
            }
    }
}
