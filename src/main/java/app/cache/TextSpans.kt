package app.cache

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** Spans of the item texts. */
object TextSpans {
    /** A web address in a text: drawn in [color], opened in a viewer when tapped. */
    class UrlSpan(val url: String, private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            val address = if (url.contains("://")) url else "https://$url"
            try {
                widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
            } catch (e: ActivityNotFoundException) {
                Logger.main.w("no app opens $address")
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
        }
    }
}
