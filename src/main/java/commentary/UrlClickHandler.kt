/*
 * On a click at a text offset, opens the first URL annotation at that offset; clicks outside any
 * link do nothing.
 */
package commentary

import androidx.compose.ui.platform.UriHandler

private class UrlClickHandler(
    private val text: androidx.compose.ui.text.AnnotatedString,
    private val uriHandler: UriHandler
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        text.getStringAnnotations(tag = "URL", start = offset, end = offset)
            .firstOrNull()
            ?.let { annotation ->
                uriHandler.openUri(annotation.item)
            }
    }
}
