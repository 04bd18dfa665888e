package app.cache

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** Opens a URL the app was handed (a referral, a deep link): whoever handles it gets it. */
object UrlRouter {
    fun open(context: Context, url: String?, navFrom: String, extras: android.os.Bundle?) {
        if (url.isNullOrBlank()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("flipboard_nav_from", navFrom)
        extras?.let { intent.putExtras(it) }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(Logger.tag, "No screen opens $url", e)
        }
    }
}
