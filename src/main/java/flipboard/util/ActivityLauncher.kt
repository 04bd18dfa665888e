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
}
