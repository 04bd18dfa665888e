package flipboard.activities

import android.content.Context
import android.content.Intent
import flipboard.toolbox.usage.UsageEvent

/** Plays an article's video in the app's own player (the "watch" view). */
class TvVideoActivity : VideoActivity() {
    companion object {
        /** The intent that plays [videoUrl]; the ids say where it came from and which item it is. */
        fun createIntent(
            context: Context, videoUrl: String, mimeType: String?, navFrom: String, originSectionId: String?,
            moreVideosSectionId: String?, feedItemId: String?, singleTop: Boolean, startMethod: String? = null,
            filter: UsageEvent.Filter? = null
        ): Intent = Intent(context, TvVideoActivity::class.java).apply {
            putExtra("video_url", videoUrl)
            putExtra("video_mime_type", mimeType)
            putExtra("flipboard_nav_from", navFrom)
            putExtra("sid", originSectionId)
            putExtra("more_videos_section_id", moreVideosSectionId)
            putExtra("feed_item_id", feedItemId)
            putExtra("start_method", startMethod)
            putExtra("flipboard_filter", filter?.value)
            if (singleTop) addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }
}
