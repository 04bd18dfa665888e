/*
 * Turns a video URL into an Intent for the right player and starts it. createVideoIntent asks
 * VideoSourceResolver for a playback type and builds a YouTube player, YouTube app, browser or
 * native TvVideoActivity intent, returning null when it cannot. launchVideo starts that intent or
 * shows an error toast. The ad methods open VideoActivity directly with impression data;
 * playAdVideo also marks the item and returns the result Intent through a callback.
 */
package app.cache

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.cache.VideoSourceResolver.PlaybackType
import flipboard.activities.FlipboardActivity
import flipboard.activities.TvVideoActivity
import flipboard.activities.VideoActivity
import flipboard.activities.YouTubePlayerActivity
import flipboard.gui.Toaster
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.service.ItemMarker
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import resources.R

object VideoLauncher {
    /**
     * JvmStatic lets Java call this on the object directly. The default parameters have no
     * JvmOverloads, so Java callers must pass every argument.
     */
    @JvmStatic
    fun createVideoIntent(
        context: Context, originSectionId: String?, moreVideosSectionId: String?,
        feedItemId: String?, videoItem: FeedItem?, videoUrl: String?, navFrom: String,
        logUsage: Boolean, singleTop: Boolean, startMethod: String? = null, filter: UsageEvent.Filter? = null
    ): Intent? {
        val url = videoUrl ?: return null

        return when (
            VideoSourceResolver.resolvePlaybackType(
                url,
                videoItem?.mimeType,
                videoItem?.service,
                videoItem?.h264URL
            )
        ) {
            PlaybackType.YOUTUBE_API -> {
                // The video id is the v query parameter, so a query of v=abc123 gives abc123. With
                // no v parameter the branch yields null.
                Uri.parse(url).getQueryParameter("v")?.let { videoId ->
                    Intent(context, YouTubePlayerActivity::class.java).also { intent ->
                        intent.putExtra("youtube_video_id", videoId)
                        intent.putExtra("sid", originSectionId)
                        videoItem?.let { intent.putExtra("extra_current_item", it.idString) }
                        intent.putExtra("flipboard_nav_from", navFrom)
                        intent.putExtra("flipboard_filter", filter?.value)
                        intent.putExtra("log_usage", logUsage)

                        // Only preselected items get this flag; it is taken from the launching
                        // FlipboardActivity and is false for any other Context.
                        if (videoItem != null && videoItem.preselected) intent.putExtra("launched_by_flipboard_activity", (context as? FlipboardActivity)?.launchedByFlipboard ?: false)

                        VideoLogging.log.d("starting youtube player activity")
                    }
                }
            }
            // Builds a view intent on the vnd.youtube scheme from the same v parameter.
            PlaybackType.YOUTUBE_APP -> Uri.parse(url).getQueryParameter("v")?.let { videoId ->
                try {
                    Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://$videoId"))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    null
                }
            }
            // Both web cases hand the original URL to whatever activity handles ACTION_VIEW.
            PlaybackType.YOUTUBE_WEBVIEW, PlaybackType.WEBVIEW -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
            PlaybackType.NATIVE -> {
                // Prefers the item's h264URL over the given URL; this local hides the videoUrl
                // parameter for the rest of the branch.
                val videoUrl: String = videoItem?.h264URL ?: url
                TvVideoActivity.createIntent(
                    context = context,
                    videoUrl = videoUrl,
                    mimeType = videoItem?.mimeType,
                    navFrom = navFrom,
                    originSectionId = originSectionId,
                    moreVideosSectionId = moreVideosSectionId,
                    feedItemId = feedItemId,
                    singleTop = singleTop,
                    startMethod = startMethod,
                    filter = filter
                )
            }
            PlaybackType.INVALID -> {
                // Reports a non-fatal error with the URL and returns null, so launchVideo falls
                // back to its toast.
                logNonFatal(IllegalArgumentException("Invalid video URL"), "URL: $videoUrl")
                null
            }
            else -> null
        }
    }

    @JvmStatic
    fun launchVideo(
        context: Context, originSectionId: String?, moreVideosSectionId: String?,
        feedItemId: String?, item: FeedItem?, videoUrl: String?, navFrom: String,
        logUsage: Boolean, singleTop: Boolean, startMethod: String? = null, filter: UsageEvent.Filter? = null
    ) {
        val intent = createVideoIntent(
            context,
            originSectionId,
            moreVideosSectionId,
            feedItemId,
            item,
            videoUrl,
            navFrom,
            logUsage,
            singleTop,
            startMethod,
            filter
        )

        // A null intent shows the error toast only when the Context is a FlipboardActivity;
        // otherwise nothing happens.
        if (intent != null) {
            context.startActivity(intent)
        } else {
            (context as? FlipboardActivity)?.let { Toaster.show(it, it.getString(R.string.video_launch_error)) }
        }
    }

    /**
     * Starts VideoActivity with the ad's URL, metric values and orientation; the section id is
     * added only when a section is given.
     */
    @JvmStatic
    fun launchAdVideo(context: Context, videoInfo: Ad.VideoInfo, section: Section?) {
        context.startActivity(
            Intent(context, VideoActivity::class.java).apply {
                putExtra("video_url", videoInfo.url)
                putExtra("impressionValues", videoInfo.metric_values)
                putExtra("extra_is_portrait", videoInfo.vertical)

                if (section != null) {
                    putExtra("extra_section_id", section.sectionId)
                }
            }
        )
    }

    fun playAdVideo(
        activity: FlipboardActivity, view: View, item: FeedItem?,
        videoUrl: String?, values: AdMetricValues?, isPortrait: Boolean,
        seekTo: Int, firedQuartileMetrics: BooleanArray, section: Section?,
        onResult: (Intent?) -> Unit
    ) {
        // Marks the item against the section before the player opens; this step is skipped when
        // item is null.
        item?.let { it: FeedItem -> ItemMarker.markItem(section, it) }

        // Uses request code 101 and a scale-up animation from the tapped view's bounds. The
        // callback forwards only the result Intent, which may be null.
        activity.startActivityForCallback(
            Intent(activity, VideoActivity::class.java).apply {
                putExtra("video_url", videoUrl)
                putExtra("impressionValues", values)
                // seekTo and firedQuartileMetrics pass the playback position and the quartile
                // flags already fired into the player.
                putExtra("vast_seek_to", seekTo)
                putExtra("video_fired_imp", firedQuartileMetrics)
                putExtra("extra_is_portrait", isPortrait)
                putExtra("feed_item_id", item?.id)

                if (section != null) {
                    putExtra("extra_section_id", section.sectionId)
                }
            },
            101, { _, _, intent -> onResult(intent) },
            ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle()
        )
    }
}
