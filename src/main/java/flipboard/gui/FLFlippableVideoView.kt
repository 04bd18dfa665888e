package flipboard.gui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.VideoView
import kotlin.math.max

/**
 * An inline video in a tile: it plays its clip muted and looping, cropped to fill the view with
 * the video's aspect (see [setVideoDimensions]).
 */
class FLFlippableVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val videoView = VideoView(context)
    private var videoWidth = 0
    private var videoHeight = 0
    private var autoPlay = false

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        videoView.setOnPreparedListener { player ->
            player.isLooping = true
            player.setVolume(0f, 0f)
        }
    }

    fun setVideoUrl(url: String?) {
        videoView.setVideoURI(url?.let { Uri.parse(it) })
        if (autoPlay) videoView.start()
    }

    /** The video's own size; 0 for either keeps the video filling the view unscaled. */
    fun setVideoDimensions(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    /** Starts the video (once loaded) or pauses it. */
    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
        if (autoPlay) videoView.start() else videoView.pause()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val lp = videoView.layoutParams
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Scales the video to cover the whole view; the frame crops what overflows.
            val scale = max(width / videoWidth.toFloat(), height / videoHeight.toFloat())
            lp.width = (videoWidth * scale).toInt()
            lp.height = (videoHeight * scale).toInt()
        } else {
            lp.width = LayoutParams.MATCH_PARENT
            lp.height = LayoutParams.MATCH_PARENT
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
