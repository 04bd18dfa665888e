package flipboard.util

import android.content.Context
import android.content.Intent
import flipboard.activities.FirstLaunchCoverActivity

/** Builds the intents that open the app's screens, and starts them. */
object ActivityLauncher {
    /** The first-launch flow, which begins at the cover. */
    @JvmStatic
    fun create(context: Context, navFrom: String): Intent =
        Intent(context, FirstLaunchCoverActivity::class.java).putExtra("flipboard_nav_from", navFrom)

    /** Opens [url] in the browser (the screen that asked is [navFrom]; [section] is where from, if any). */
    @JvmStatic
    fun openUrl(context: android.content.Context, section: flipboard.service.Section?, url: String, navFrom: String?) {
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
