package flipboard.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView

/**
 * Plays one video ("video_url") full screen with the system player controls. An ad video starts at
 * "vast_seek_to"; on leaving, the screen hands back where playback stopped ("vast_seek_to") and
 * which quartile metrics were sent ("video_fired_imp").
 */
open class VideoActivity : FlipboardActivity() {
    private lateinit var videoView: VideoView
    private var firedQuartiles = BooleanArray(QUARTILES)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isContentViewFullscreen = false
        if (intent.getBooleanExtra("extra_is_portrait", false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        intent.getBooleanArrayExtra("video_fired_imp")?.let { firedQuartiles = it.copyOf(QUARTILES) }
        videoView = VideoView(this)
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(videoView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
        val url = intent.getStringExtra("video_url")
        if (url == null) {
            finish()
            return
        }
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        videoView.setVideoURI(Uri.parse(url))
        videoView.setOnPreparedListener {
            videoView.seekTo(intent.getIntExtra("vast_seek_to", 0))
            videoView.start()
        }
        videoView.setOnCompletionListener {
            firedQuartiles.fill(true)
            finish()
        }
        // A video that can't play closes the screen instead of leaving it black.
        videoView.setOnErrorListener { _, _, _ ->
            finish()
            true
        }
    }

    override fun finish() {
        if (::videoView.isInitialized) {
            setResult(RESULT_OK, Intent()
                .putExtra("vast_seek_to", videoView.currentPosition)
                .putExtra("video_fired_imp", firedQuartiles))
        }
        super.finish()
    }

    private companion object {
        const val QUARTILES = 4
    }
}
