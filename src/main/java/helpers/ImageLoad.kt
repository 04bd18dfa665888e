package helpers

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import io.reactivex.rxjava3.core.Observable
import java.io.IOException
import wn.m_2

/** Starts loading a picture as a bitmap: `with(context).load(url).circleCrop().bitmap(48, 48)`. */
fun with(context: Context): ImageLoad = ImageLoad(context.applicationContext)

/**
 * A picture to load from a URL with Coil (the image library of the app's Compose screens), as a
 * bitmap of a given size, optionally cropped to a circle.
 */
class ImageLoad(private val context: Context) {
    private var url: String? = null
    private var circle = false

    fun load(url: String?): ImageLoad = apply { this.url = url }

    fun circleCrop(): ImageLoad = apply { circle = true }

    /** Emits the picture at [width] x [height] pixels once loaded, or fails when it can't be. */
    fun bitmap(width: Int, height: Int): m_2<Bitmap> = m_2(Observable.create { emitter ->
        val request = ImageRequest.Builder(context)
            .data(url)
            .size(width, height)
            .allowHardware(false)
            .apply { if (circle) transformations(CircleCropTransformation()) }
            .target(
                onSuccess = { drawable ->
                    emitter.onNext(drawable.toBitmap(width, height))
                    emitter.onComplete()
                },
                onError = { emitter.tryOnError(IOException("Can't load $url")) }
            )
            .build()
        val loading = context.imageLoader.enqueue(request)
        emitter.setCancellable { loading.dispose() }
    })
}
