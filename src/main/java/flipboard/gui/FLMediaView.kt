package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.cache.ImageManager

/**
 * The view that shows an item's picture (see ImageManager): it keeps the picture's original size
 * for its aspect, the download's progress, and a request to run later when images load on demand.
 */
open class FLMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    var imageWidth = 0
        private set
    var imageHeight = 0
        private set

    /** How far the picture's download is, from 0 to 1. */
    var downloadProgress = 0f
        private set

    /** The request that loads the picture when the user asks for it (images on demand). */
    var onDemandRequest: ImageManager.ImageRequest? = null
        private set

    fun setImageDimensions(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        requestLayout()
    }

    /** The image view the picture goes into: this view itself. */
    fun getOrCreateImageView(): ImageView = this

    fun setOnDemandImageUrl(request: ImageManager.ImageRequest) {
        onDemandRequest = request
        setOnClickListener {
            onDemandRequest = null
            setOnClickListener(null)
            request.into(this)
        }
    }

    fun setDownloadProgress(progress: Float) {
        downloadProgress = progress
    }
}
