package flipboard.gui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import app.cache.ImageManager
import flipboard.model.Image

/** An item's pictures side by side, each a [FLMediaView] cropped to its share of the row. */
class FLMediaViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /** Draws [drawable] over all the pictures (e.g. a scrim under text). */
    fun setMediaViewGroupForeground(drawable: Drawable?) {
        foreground = drawable
    }

    /** Shows [images] in place of the ones shown before; a tap on any goes to the given listeners. */
    fun setImages(images: List<Image>, onClickListener: OnClickListener, onLongClickListener: OnLongClickListener) {
        removeAllViews()
        for (image in images) {
            val mediaView = FLMediaView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener(onClickListener)
                setOnLongClickListener(onLongClickListener)
            }
            addView(mediaView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            ImageManager.create(context).image(image).into(mediaView)
        }
    }
}
