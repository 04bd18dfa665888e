/*
 * Loads images for views and for callers that want bitmaps, response bodies or raw bytes.
 * ImageManager.create returns a RealImageRequest whose builder methods only record settings until
 * a terminal call picks a URL and starts work. Bitmap loads run through the Picasso singleton,
 * which init installs with an LruCache memory cache and a downloader on one shared OkHttp client
 * backed by a disk Cache. Raw fetches go through ResourceCache with that same client. GIFs bypass
 * Picasso: the body is decoded into a Movie, kept per URL in a weak cache, and loads of one URL
 * share one cached Observable until it ends.
 */
package app.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Movie
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Pair
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.collection.ArrayMap
import common.Optional
import com.jakewharton.rxbinding4.view.layoutChangeEvents
import com.jakewharton.rxbinding4.view.layoutChanges
import com.squareup.picasso.Callback
import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target
import flipboard.app.flipping.FlippingView
import flipboard.gui.FLMediaView
import flipboard.gui.MovieDrawable
import flipboard.model.Image
import flipboard.model.ValidImage
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Emitter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import res.Id
import rx.DefaultSubscriber
import settings.CacheSettings
import util.FileUtils
import util.MainHandler
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * Loads images (Picasso over an OkHttp client with a disk cache) into image and media views, as
 * bitmaps, bodies or bytes; GIFs are decoded and animated; on metered networks images may wait to
 * be tapped.
 */
object ImageManager {
    /**
     * Directory under the context cache dir that init deletes once; the next field is the
     * shared-preferences flag recording that deletion so later starts skip it.
     */
    private var diskCacheName = "image_manager_disk_cache"
    private var clearedOldCacheKey = "has_cleared_old_glide_cache"

    /**
     * The size is the configured megabytes with a floor of 32. For example, 10 MB gives 32 * 1024
     * * 1024 = 33554432 bytes, and 100 gives 104857600.
     */
    private val diskCacheLazy = lazy {
        val context = FlipboardManager.instance.applicationContext
        val cacheDir = ResourceCache.resolveCacheDir(context, "image-download-cache", true)
        val size = max(32, CacheSettings.instance.cacheSettings().sizeMegabytes) * 1024 * 1024
        Cache(cacheDir, size.toLong())
    }
    /**
     * First read when httpClient is built, which init forces through the Picasso downloader, so
     * the cache exists once the object is initialised.
     */
    private val diskCache by diskCacheLazy

    /**
     * Every GIF-path log below builds its tag the same way: the bare factory tag for Logger.MAIN,
     * otherwise "tag: name".
     */
    var gifLoadingLogger = Logger.factory.getOrCreate("gif_loading")
        private set
    /**
     * Maps a GIF URL to a weakly held Movie, so a decoded GIF is reused only while something else
     * still holds it. A cleared entry stays until the same URL is decoded again. ArrayMap is not
     * thread-safe, so each access below, including those to observableCache, locks on this map.
     */
    val gifCache = ArrayMap<String, WeakReference<Movie>>(16)
    /**
     * In-flight GIF download-and-decode streams by URL, so two views asking for one GIF share a
     * single download. removeGifObservable drops an entry when its stream terminates or is
     * disposed.
     */
    val observableCache: MutableMap<String, Observable<out Drawable>> = ArrayMap()
    /**
     * Derives from the network manager's client, so it shares its settings, and adds the disk
     * cache and two interceptors. It is built once, on first use.
     */
    private val httpClientLazy = lazy {
        val builder = FlipboardManager.instance.networkManager.okHttpClient().newBuilder()
        builder.cache(diskCache)
        builder.interceptors().add(ImageClientInterceptor())
        builder.addInterceptor(RequestUrlInterceptor())
        builder.build()
    }
    val httpClient: OkHttpClient by httpClientLazy
    /**
     * Shared with Picasso through the builder in init, so clearMemoryCache empties Picasso's
     * bitmap cache.
     */
    private var memoryCache: LruCache
    /**
     * Holds strong references to asBitmap targets until they finish or are cancelled. The
     * callbacks below remove them, and additions run on the main thread.
     */
    private val pendingTargets: MutableSet<Target>


    /**
     * The order matters: memoryCache must be assigned before the builder uses it. Reading
     * httpClient here also creates the disk cache. Picasso.setSingletonInstance throws if a
     * singleton was already installed, so nothing may call Picasso.get() before this object
     * initialises.
     */
    init {
        val context = FlipboardManager.instance.applicationContext
        memoryCache = LruCache(context)
        (Picasso.Builder(context).memoryCache(memoryCache)).downloader(OkHttp3Downloader(ImageManager.httpClient)).build().also {
            Picasso.setSingletonInstance(it)
        }
        // The one-time directory delete is posted a second later, off the startup path. The flag
        // is written only after the delete, so if the process dies first, the next start tries
        // again.
        val hasCleared = FlipboardManager.instance.sharedPreferences.getBoolean(clearedOldCacheKey, false)
        if (!hasCleared) {
            FlipboardManager.instance.postDelayed(1000) {
                val cacheDir = context.cacheDir
                if (cacheDir != null) {
                    FileUtils.deleteRecursively(File(cacheDir, diskCacheName))
                }
                FlipboardManager.instance.sharedPreferences.edit().putBoolean(clearedOldCacheKey, true).apply()
            }
        }
        // Has no initializer at its declaration, so it must be assigned here before any asBitmap
        // call uses it.
        pendingTargets = mutableSetOf()
    }

    /**
     * Covers the settings allowed before a source is chosen. image, validImage and url return
     * ImageRequest, which adds the terminal operations.
     */
    interface ImageRequestBuilder {
        fun image(image: Image?): ImageRequest
        fun validImage(image: ValidImage?): ImageRequest
        fun url(itemImageUrl: String?): ImageRequest
        fun fitCenter(): ImageRequestBuilder
        fun disableGif(): ImageRequestBuilder
        fun noFade(): ImageRequestBuilder
        fun placeholder(@DrawableRes res: Int): ImageRequestBuilder
        fun placeholder(drawable: Drawable): ImageRequestBuilder
        fun withBorder(borderWidth: Int, borderColor: Int): ImageRequestBuilder
        fun clearBorder(): ImageRequestBuilder
        fun highQuality(): ImageRequestBuilder

        /** [url] under the name some callers use. */
        fun loadUrl(itemImageUrl: String?): ImageRequest = url(itemImageUrl)

        /** [image] under the name some callers use. */
        fun load(image: Image?): ImageRequest = image(image)

        /** [placeholder] with a resource, under the name some callers use. */
        fun placeholderRes(@DrawableRes res: Int): ImageRequestBuilder = placeholder(res)
    }

    /**
     * Narrows the builder's return types, so a chain that has already set a source keeps access to
     * the terminal calls.
     */
    interface ImageRequest : ImageRequestBuilder {
        override fun fitCenter(): ImageRequest
        override fun placeholder(res: Int): ImageRequest
        override fun placeholder(drawable: Drawable): ImageRequest
        override fun withBorder(borderWidth: Int, borderColor: Int): ImageRequest
        override fun clearBorder(): ImageRequest

        fun maxSize(): Observable<Bitmap>
        fun asBitmap(width: Int, height: Int): Observable<Bitmap>
        fun asResponse(): Observable<ResponseBody>
        /**
         * Returns null rather than an error Observable when no URL can be resolved, so callers
         * must check for null.
         */
        fun asImageData(): Observable<Optional<Pair<ByteArray?, String?>?>>?
        fun hasCache(width: Int, height: Int): Boolean
        fun isGif(): Boolean
        fun loadIntoView(imageView: ImageView)
        fun loadView(mediaView: FLMediaView): Observable<View>
        fun loadIntoMediaView(mediaView: FLMediaView)
        fun retainDrawable(): ImageRequest
        fun centerCrop(): ImageRequest
        fun skipPreview(): ImageRequest
        /**
         * Returns null when there is no URL.
         */
        fun loadBytes(): Pair<ByteArray, MediaType>?

        /** [loadIntoMediaView] under the name some callers use. */
        fun into(mediaView: FLMediaView) = loadIntoMediaView(mediaView)

        /** [loadIntoView] under the name some callers use. */
        fun into(imageView: ImageView) = loadIntoView(imageView)
    }

    /**
     * Each call returns a new mutable request. Settings accumulate on that one object, so requests
     * are not meant to be shared between loads.
     */
    @JvmStatic
    fun create(application: Context): ImageRequestBuilder {
        return RealImageRequest(application)
    }

    /** [create] under the name some callers use. */
    @JvmStatic
    fun from(context: Context): ImageRequestBuilder = create(context)

    /**
     * Setters overwrite the previous value, so the last call wins. The URL used comes from
     * imageSource when it yields one, and falls back to imageUrl otherwise.
     */
    private class RealImageRequest(private val context: Context) : ImageRequest {
        private var imageUrl: String? = null
        // Null means only imageUrl is used. It also removes the dominant-colour placeholder and
        // the focus crop.
        private var imageSource: ImageInfo? = null
        // Null leads to a focus crop when the source has a focus point, otherwise to Picasso
        // centerCrop.
        private var scaleType: ImageView.ScaleType? = null
        // Set only by loadView and loadIntoMediaView. Its presence enables on-demand preview, GIF
        // playback, download progress and visibility-based priority.
        private var mediaView: FLMediaView? = null
        // An explicit drawable takes precedence over drawableId in every placeholder path below.
        private var placeholder: Drawable? = null
        private var hasBorder = false
        private var borderThickness = 0
        private var borderColor = Color.WHITE
        private var disableGifFlag = false
        private var skipPreviewFlag = false
        private var highQualityFlag = false
        // Written by retainDrawable.
        private var retainFlag = false

        private var fadeEnabled = true

        // Zero means no resource; only values above zero are applied.
        @DrawableRes
        private var drawableId = 0

        // Passing null clears any earlier source rather than keeping it.
        override fun image(image: Image?): ImageRequest {
            imageSource = if (image != null) ImageSource(image) else null
            return this
        }

        override fun validImage(image: ValidImage?): ImageRequest {
            imageSource = if (image != null) ValidImageInfo(image) else null
            return this
        }

        override fun url(itemImageUrl: String?): ImageRequest {
            imageUrl = itemImageUrl
            return this
        }

        override fun fitCenter(): ImageRequest {
            scaleType = ImageView.ScaleType.FIT_CENTER
            return this
        }

        // Read only by loadWithoutPreview, so GIF and on-demand placeholders are unaffected.
        override fun noFade(): ImageRequest {
            fadeEnabled = false
            return this
        }

        override fun disableGif(): ImageRequestBuilder {
            disableGifFlag = true
            return this
        }

        override fun placeholder(@DrawableRes res: Int): ImageRequest {
            drawableId = res
            return this
        }

        override fun placeholder(drawable: Drawable): ImageRequest {
            placeholder = drawable
            return this
        }

        override fun withBorder(borderWidth: Int, borderColor: Int): ImageRequest {
            hasBorder = true
            borderThickness = borderWidth
            this.borderColor = borderColor
            return this
        }

        override fun clearBorder(): ImageRequest {
            // Leaves hasBorder true with zero width, so a BorderTransformation is still added. The
            // value -1 is the int form of Color.WHITE.
            return withBorder(0, -1)
        }

        // Switches the decode from RGB_565 (2 bytes per pixel) to ARGB_8888 (4 bytes per pixel).
        // For example, a 1000x1000 bitmap grows from about 2 MB to 4 MB.
        override fun highQuality(): ImageRequestBuilder {
            highQualityFlag = true
            return this
        }

        override fun retainDrawable(): ImageRequest {
            retainFlag = true
            return this
        }

        override fun centerCrop(): ImageRequest {
            scaleType = ImageView.ScaleType.CENTER_CROP
            return this
        }

        // Loads at once even when the network manager says images load on demand.
        override fun skipPreview(): ImageRequest {
            skipPreviewFlag = true
            return this
        }

        // fitCenter sets a scale type, so applyResize takes the resize branch even with a focus
        // point. Combined with onlyScaleDown, a 1200x800 image stays 1200x800 instead of being
        // enlarged.
        override fun maxSize(): Observable<Bitmap> {
            return fitCenter().asBitmap(Int.MAX_VALUE, Int.MAX_VALUE)
        }

        // Width and height only shape the resize; the URL is the screen-size best fit from
        // imageUrl(). Non-positive sizes throw synchronously, while a missing URL comes back as an
        // error Observable.
        override fun asBitmap(width: Int, height: Int): Observable<Bitmap> {
            if (width > 0 && height > 0) {
                val url = imageUrl()
                if (url == null) {
                    val exception = RuntimeException("No valid image to load")
                    exception.printStackTrace()
                    logNonFatal(exception)
                    return Observable.error(exception)
                }
                return Observable.create<Bitmap> { emitter ->
                    val creator = Picasso.get().load(url).priority(priority2())
                    applyResize(width, height, creator)
                    if (hasBorder) {
                        creator.transform(BorderTransformation(borderThickness, borderColor))
                    }
                    // Picks RGB_565 (no alpha channel) unless highQuality was set.
                    creator.config(if (highQualityFlag) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
                    // Each callback delivers one terminal event and then removes the target from
                    // pendingTargets, so the reference lives only as long as the load.
                    val target = object : Target {
                        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                            emitter.onError(e)
                            pendingTargets.remove(this)
                        }

                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                            emitter.onNext(bitmap)
                            emitter.onComplete()
                            pendingTargets.remove(this)
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    }
                    // Disposing the subscription cancels the Picasso request on the main thread
                    // and drops the held target.
                    emitter.setCancellable {
                        FlipboardManager.instance.runOnMainThread {
                            Picasso.get().cancelRequest(target)
                            pendingTargets.remove(target)
                        }
                    }
                    // Picasso only holds targets weakly, so keep a reference until the load finishes
                    pendingTargets.add(target)
                    // Runs after setCancellable and the add, so a result arriving immediately
                    // still finds its emitter set up.
                    FlipboardManager.instance.runOnMainThread { creator.into(target) }
                }.subscribeOn(AndroidSchedulers.mainThread())
            }
            // Logs only when the main logger is enabled; the throw happens either way.
            if (Logger.MAIN.isEnabled) {
                Log.e(Logger.factory.tag, "Width and height are ${width}x$height")
            }
            throw IllegalArgumentException("Width and height must be > 0")
        }

        // A missing URL becomes an error Observable rather than a thrown exception.
        override fun asResponse(): Observable<ResponseBody> {
            val url = imageUrl()
            return url?.let { ResourceCache.fetchResponse(it, httpClient) }
                ?: Observable.error(NullPointerException("url is null"))
        }

        override fun asImageData(): Observable<Optional<Pair<ByteArray?, String?>?>>? {
            val url = imageUrl()
            if (url == null) {
                RuntimeException("No valid image to load")
                return null
            }
            // Fetches through the shared client, so the disk cache applies.
            return ResourceCache.fetchImageWithClient(url, httpClient)
        }

        // The URL is picked for the given size, so the answer can differ by size. Only the HTTP
        // disk cache is checked, not Picasso's memory cache.
        override fun hasCache(width: Int, height: Int): Boolean {
            val url = resolveUrl(width, height) ?: return false
            return ResourceCache.hasInCache(url, httpClient)
        }

        // Uses the largest URL's extension, so "a.gif" counts as a GIF unless the source says the
        // image is still. With no source, the extension alone decides.
        override fun isGif(): Boolean {
            val source = imageSource
            return (source == null || !source.isStill()) && MimeTypeMap.getFileExtensionFromUrl(gifUrl()) == "gif"
        }

        // Branches are tried in order: on-demand preview, then animated GIF, then an immediate
        // Picasso load when the view is sized, else a wait for the first layout. The first two
        // need a media view, which loadIntoMediaView supplies.
        override fun loadIntoView(imageView: ImageView) {
            val source = imageSource
            if (source != null) {
                // Does nothing when called directly with a plain ImageView, because mediaView is
                // still null.
                mediaView?.setImageDimensions(source.getOriginalWidth(), source.getOriginalHeight())
            }
            val url = imageUrl()
            val currentMediaView = mediaView
            // skipPreview forces the later branches even in on-demand mode.
            if (url != null && currentMediaView != null && !skipPreviewFlag && FlipboardManager.instance.networkManager.loadImagesOnDemand()) {
                loadWithPreview(url, imageView, currentMediaView).subscribe(PrintErrorObserver())
            } else if (!disableGifFlag && currentMediaView != null && isGif()) {
                // Any GIF failure falls back to a still Picasso load of the same view.
                loadGifDrawable(imageView).bindTo(imageView)
                    .onErrorResumeNext { error -> fallbackAfterError(imageView, error) }
                    .subscribe(PrintErrorObserver())
            } else if (imageView.width > 0 && imageView.height > 0) {
                // Picks the URL best fitting the view's current size, so it needs width and height
                // above zero.
                loadWithoutPreview(imageView)
            } else {
                // Wait for the first layout that gives the view a size
                imageView.layoutChangeEvents()
                    .filter { imageView.width > 0 && imageView.height > 0 }
                    .firstElement()
                    .doOnSuccess { loadWithoutPreview(imageView) }
                    .toObservable()
                    .bindTo(imageView)
                    .subscribe(DefaultSubscriber())
            }
        }

        // Returns the Observable instead of subscribing. Picasso loading starts only once the
        // caller subscribes, though placeholders may be set at once.
        override fun loadView(mediaView: FLMediaView): Observable<View> {
            this.mediaView = mediaView
            return loadImage(mediaView.getOrCreateImageView())
        }

        // Unlike loadView, subscribes internally and returns nothing.
        override fun loadIntoMediaView(mediaView: FLMediaView) {
            this.mediaView = mediaView
            loadIntoView(mediaView.getOrCreateImageView())
        }

        // Returns null when no URL resolves.
        override fun loadBytes(): Pair<ByteArray, MediaType>? {
            val url = imageUrl()
            return if (url != null) ResourceCache.readBytes(url, httpClient) else null
        }

        // Maps no media view to NORMAL, a visible one to HIGH and a hidden one to LOW, so
        // on-screen images load first.
        private fun priority2(): Picasso.Priority {
            val mv = mediaView
            return when {
                mv == null -> Picasso.Priority.NORMAL
                mv.isVisibleToUser() -> Picasso.Priority.HIGH
                else -> Picasso.Priority.LOW
            }
        }

        // Mirrors loadIntoView, but a blank URL also counts as missing and just shows the
        // placeholder. No layout wait is needed here because loadUrl waits for a size itself.
        private fun loadImage(imageView: ImageView): Observable<View> {
            val mediaView = mediaView
            val source = imageSource
            if (source != null && mediaView != null) {
                mediaView.setImageDimensions(source.getOriginalWidth(), source.getOriginalHeight())
            }
            val url = imageUrl()
            if (!url.isNullOrBlank()) {
                return if (mediaView != null && !skipPreviewFlag && FlipboardManager.instance.networkManager.loadImagesOnDemand()) {
                    loadWithPreview(url, imageView, mediaView)
                } else {
                    loadGifOrFallback(imageView)
                }
            }
            applyPlaceholder(imageView)
            return Observable.just(imageView as View)
        }

        // Loads right away only when the image is already cached, otherwise leaves it to be loaded on demand
        private fun loadWithPreview(url: String, imageView: ImageView, mediaView: FLMediaView): Observable<View> {
            return Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map { url -> cachedUrlCheck(url) }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { fromCache ->
                    if (fromCache) {
                        loadGifOrFallback(imageView)
                    } else {
                        applyPlaceholder(imageView)
                        mediaView.setOnDemandImageUrl(this)
                        Observable.just<View>(imageView)
                    }
                }
        }

        // Checks only the HTTP disk cache, so an image that exists only in Picasso's memory cache
        // counts as uncached here.
        private fun cachedUrlCheck(url: String): Boolean {
            return ResourceCache.hasInCache(url, httpClient)
        }

        // Precedence is explicit drawable, then resource id, then the first dominant colour, else
        // no drawable at all. For example, dominant colours [0xFF336699, 0xFF000000] give a solid
        // 0xFF336699 fill.
        private fun applyPlaceholder(imageView: ImageView) {
            val source = imageSource
            when {
                placeholder != null -> imageView.setImageDrawable(placeholder)
                drawableId > 0 -> imageView.setImageResource(drawableId)
                source != null && source.getDominantColors()?.isNotEmpty() == true -> imageView.setImageDrawable(ColorDrawable(source.getDominantColors()!![0]))
                else -> imageView.setImageDrawable(null)
            }
        }

        // A focus point with no explicit scale type gives an exact-size FocusCropTransformation,
        // with no resize. Otherwise the image is resized with onlyScaleDown, so images smaller
        // than the target are not enlarged. Null and CENTER_CROP crop, FIT_CENTER fits inside, and
        // other scale types get the resize alone.
        private fun applyResize(width: Int, height: Int, creator: RequestCreator) {
            val focusPoint = imageSource?.getFocusPoint()

            if (focusPoint != null && scaleType == null) {
                // require throws IllegalArgumentException for zero or negative sizes.
                require(width > 0 && height > 0) { "Invalid width or height $width x $height" }
                FocusCropTransformation(width, height, focusPoint).also { creator.transform(it) }
            } else {
                creator.resize(width, height)
                creator.onlyScaleDown()
                when (scaleType) {
                    null, ImageView.ScaleType.CENTER_CROP -> creator.centerCrop()
                    ImageView.ScaleType.FIT_CENTER -> creator.centerInside()
                    else -> {}
                }
            }
        }

        // Callers reach this only after the view has a non-zero size, because the URL and the
        // resize come from the view's dimensions. With an emitter, Picasso's callback completes or
        // fails it; without one, the load runs unobserved.
        private fun loadWithoutPreview(view: ImageView, emitter: ObservableEmitter<View>? = null) {
            val source = imageSource
            val creator = Picasso.get().load(resolveUrl(view.width, view.height)).priority(priority2())
            applyResize(view.width, view.height, creator)
            val placeholder = placeholder
            if (placeholder != null) {
                creator.placeholder(placeholder)
            } else if (drawableId > 0) {
                creator.placeholder(drawableId)
            } else if (source != null) {
                // An empty or null colour list leaves the request without a placeholder.
                val colors = source.getDominantColors()
                if (colors != null && colors.isNotEmpty()) {
                    creator.placeholder(ColorDrawable(colors[0]))
                }
            }
            if (!fadeEnabled) {
                creator.noFade()
            }
            if (hasBorder) {
                creator.transform(BorderTransformation(borderThickness, borderColor))
            }
            creator.config(if (highQualityFlag) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
            if (emitter != null) {
                creator.into(view, object : Callback {
                    override fun onSuccess() {
                        emitter.onNext(view)
                        emitter.onComplete()
                    }

                    override fun onError(e: Exception) {
                        emitter.onError(e)
                    }
                })
            } else {
                creator.into(view)
            }
        }

        // Prefers the source's best fit for the requested size and falls back to the raw URL.
        private fun resolveUrl(desiredWidth: Int, desiredHeight: Int): String? {
            val source = imageSource
            val resolved = source?.getBestFitUrl(desiredWidth, desiredHeight)

            if (resolved != null) {
                return resolved
            }
            return imageUrl
        }

        // GIFs use the largest variant rather than a size-fitted one; the same URL decides isGif
        // and is the key for both caches.
        private fun gifUrl(): String? {
            val source = imageSource
            val resolved = source?.getLargestUrl()
            if (resolved != null) {
                return resolved
            }

            return imageUrl
        }

        // Fits to the screen size, so it does not depend on any view.
        private fun imageUrl(): String? {
            val source = imageSource
            val resolved = source?.getBestFitUrl(MainHandler.screenWidth(), MainHandler.screenHeight())
            if (resolved != null) {
                return resolved
            }
            return imageUrl
        }

        // Falls back to a plain Picasso load when GIFs are disabled, when there is no media view
        // or when the URL is not a GIF.
        private fun loadGifOrFallback(imageView: ImageView): Observable<View> {
            if (disableGifFlag || mediaView == null || !isGif()) {
                return loadUrl(imageView)
            }
            return loadGifDrawable(imageView).bindTo(imageView).onErrorResumeNext { error -> fallbackAfterError(imageView, error) }
        }

        // The error is dropped; the still load replaces the GIF attempt.
        private fun fallbackAfterError(imageView: ImageView, error: Throwable): Observable<View> {
            return loadUrl(imageView)
        }

        // The placeholder is set right away, with no dominant-colour step. Progress is reset to
        // zero, and a new ImageProgress tags the view so any older progress object for it goes
        // quiet.
        private fun loadGifDrawable(imageView: ImageView): Observable<View> {
            if (placeholder != null) {
                imageView.setImageDrawable(placeholder)
            } else if (drawableId > 0) {
                imageView.setImageResource(drawableId)
            }

            mediaView?.setDownloadProgress(0f)
            val progress = if (mediaView != null) ImageProgress(mediaView, imageView) else null

            val url = gifUrl()
            if (url == null) {
                return Observable.error(NullPointerException("gifUrl is null"))
            }

            // A Movie still held elsewhere is wrapped in a new MovieDrawable, so views share the
            // decoded frames but animate independently.
            var drawable: MovieDrawable? = null
            synchronized(gifCache) {
                val ref = gifCache[url]
                if (ref != null) {
                    val movie = ref.get()
                    if (movie != null) {
                        drawable = MovieDrawable(movie)
                    }
                }
            }
            val movieDrawable = drawable
            val binding: Observable<out Drawable>
            if (movieDrawable != null) {
                val logger = gifLoadingLogger
                if (logger.isEnabled) {
                    Log.d(if (logger == Logger.MAIN) Logger.factory.tag else "${Logger.factory.tag}: ${logger.name}",
                        "Already had drawable for url: $url")
                }
                binding = Observable.just(movieDrawable)
            } else {
                // Reuses the in-flight stream for this URL if there is one. cache() replays the
                // decoded drawable to late subscribers. Download progress reaches only the view
                // whose request created the entry. Decoding runs on the computation scheduler and
                // results arrive on the main thread.
                binding = synchronized(gifCache) {
                    var created = observableCache[url]
                    if (created == null) {
                        created = ResourceCache.fetchResponse(url, httpClient)
                            .observeOn(Schedulers.computation())
                            .map { body -> decodeGif(progress, url, body) }
                            .doOnTerminate { removeGifObservable(url) }
                            .doOnDispose { removeGifObservable(url) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .cache()
                    }

                    val logger = gifLoadingLogger
                    if (logger.isEnabled) {
                        Log.d(if (logger == Logger.MAIN) Logger.factory.tag else "${Logger.factory.tag}: ${logger.name}",
                            "Caching observable for url: $url, ${observableCache.size} cached")
                    }
                    // Writes the entry even when it already existed; the value is the same.
                    observableCache[url] = created
                    created
                }
            }
            // The out-projected type is widened back to plain Drawable for the operators below.
            @Suppress("UNCHECKED_CAST")
            val drawableObservable = binding as Observable<Drawable>
            // For each result, the drawable is set. An Animatable starts only if the media view,
            // when present, is visible and the image view is visible. The nearest FlippingView is
            // told its content changed, and progress is set to 1.
            return drawableObservable
                .doOnNext { result ->
                    val logger = gifLoadingLogger
                    if (logger.isEnabled) {
                        Log.d(if (logger == Logger.MAIN) Logger.factory.tag else "${Logger.factory.tag}: ${logger.name}",
                            "Got result for url: $url")
                    }
                    imageView.setImageDrawable(result)
                    if (result is Animatable) {
                        var shouldAnimate = true
                        val currentMediaView = mediaView
                        if (currentMediaView != null) {
                            shouldAnimate = currentMediaView.isVisibleToUser()
                            MainHandler.findParent(currentMediaView, FlippingView::class.java)?.onContentChanged()
                            currentMediaView.setDownloadProgress(1.0f)
                        }
                        if (shouldAnimate && MainHandler.isVisible(imageView)) {
                            result.start()
                        }
                    }
                }
                .map<View> { imageView }
        }

        // Waits until the view has a size, then loads through Picasso
        private fun loadUrl(imageView: ImageView): Observable<View> {
            // Checks the screen-fit URL even though the load uses the view-fit URL from
            // resolveUrl.
            val exception = if (imageUrl() == null) RuntimeException("No valid image to load") else null
            if (exception != null) {
                return Observable.error(exception)
            }

            // Completes the emitter of an earlier load on this view, so that subscriber finishes
            // instead of later receiving this view's result.
            val previous = imageView.getTag(Id.image_request_emitter) as Emitter<*>?
            previous?.onComplete()

            var subscriberHolder: ObservableEmitter<View>? = null
            // The just item passes at once if the view is already sized; otherwise the first
            // layout that gives it a size triggers the load. take(1) ensures a single load.
            return Observable.just(imageView)
                .mergeWith(imageView.layoutChanges().map { imageView })
                .filter { view -> view.width > 0 && view.height > 0 }
                .take(1L)
                .flatMap { view ->
                    Observable.create<View> { emitter ->
                        subscriberHolder = emitter
                        // Tagging the view lets the next loadUrl on it finish this emitter.
                        imageView.setTag(Id.image_request_emitter, emitter)
                        loadWithoutPreview(view, emitter)
                    }
                }
                .doOnDispose {
                    // Clears the tag only if a newer load has not replaced it.
                    if (subscriberHolder === imageView.getTag(Id.image_request_emitter)) {
                        imageView.setTag(Id.image_request_emitter, null)
                    }
                }
                .bindTo(imageView)
        }

    }

    /**
     * Errors are printed instead of reaching an unhandled-error path.
     */
    class PrintErrorObserver : DefaultSubscriber<View>() {
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }
    }

    // Forwards download progress to the media view on the main thread while the image view still belongs to this load
    class ImageProgress constructor(
        private var mediaView: FLMediaView?,
        private var imageView: ImageView?,
    ) : Runnable {
        /**
         * Holds the latest value. run reads it on the main thread, so posts that queue up show the
         * newest progress.
         */
        private var progress = 0f

        /**
         * The newest ImageProgress for a view overwrites the tag, which is how older ones learn
         * they are stale.
         */
        init {
            imageView?.setTag(Id.image_download_progress, this)
        }

        /**
         * Called from the decode thread on each read. Once the view's tag points to another
         * ImageProgress, it drops both references, so nothing more is posted.
         */
        fun updateProgress(progress: Float) {
            if (mediaView != null) {
                if (imageView?.getTag(Id.image_download_progress) === this) {
                    this.progress = progress
                    FlipboardManager.instance.handler.post(this)
                } else {
                    mediaView = null
                    imageView = null
                }
            }
        }

        /**
         * Runs on the main handler; does nothing once the references are dropped.
         */
        override fun run() {
            mediaView?.setDownloadProgress(progress)
        }
    }

    private class RequestUrlInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url.toString()
            return chain.proceed(request.newBuilder().url(url).build())
        }
    }

    /**
     * Takes the same lock as loadGifDrawable, so a request cannot pick up an entry while it is
     * being removed.
     */
    private fun removeGifObservable(url: String) {
        synchronized(gifCache, {
            observableCache.remove(url)
            val logger = gifLoadingLogger
            if (logger.isEnabled) {
                Log.d(if (logger == Logger.MAIN) Logger.factory.tag else "${Logger.factory.tag}: ${logger.name}",
                    "Unsubscribed, removing observable, for url: $url, ${observableCache.size} left")
            }
        })
    }

    /**
     * Counts bytes as Movie.decodeStream reads them and reports the fraction downloaded. For
     * example, 250000 of 1000000 bytes reports 0.25. With an unknown length (-1) or zero, no
     * progress is sent.
     */
    private fun decodeGif(imageProgress: ImageProgress?, url: String, responseBody: ResponseBody): MovieDrawable {
        val source = responseBody.source()
        val movie = Movie.decodeStream(object : ForwardingSource(source) {
            private var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // The end-of-stream result, -1, is not added to the total.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
                if (responseBody.contentLength() > 0) imageProgress?.updateProgress(totalBytesRead.toFloat() / responseBody.contentLength())
                return bytesRead
            }
        }.buffer().inputStream())
        // Closes the body before validating, so it is released even when the movie is rejected.
        FileUtils.closeQuietly(responseBody)
        // A null Movie or a non-positive duration throws, which surfaces as onError and triggers
        // the still-image fallback.
        if (movie == null || movie.duration() <= 0) {
            throw RuntimeException("Invalid movie")
        }
        synchronized(gifCache) {
            val logger = gifLoadingLogger
            if (logger.isEnabled) {
                Log.d(if (logger == Logger.MAIN) Logger.factory.tag else "${Logger.factory.tag}: ${logger.name}",
                    "Saving Movie to weak cache for url: $url")
            }
            // Only a weak reference is kept; the returned drawable is what holds the Movie.
            gifCache.put(url, WeakReference(movie))
        }
        return MovieDrawable(movie)
    }

    /**
     * Empties the HTTP disk cache that Picasso downloads and ResourceCache fetches share. Failures
     * are only logged, at debug level, through the internal logger.
     */
    @JvmStatic
    fun clearDiskCache() {
        try {
            diskCache.evictAll()
        } catch (e: IOException) {
            val c1 = Logger.factory
            val t: String = c1.tag
            val s1 = c1.internal
            if (s1.isEnabled) {
                Log.d(if (s1 == Logger.MAIN) t else "$t: ${s1.name}", "And exception occurred when clearing image disk cache", e)
            }
        }
        catch (e: InterruptedException) {
            val c1 = Logger.factory
            val t: String = c1.tag
            val s1 = c1.internal
            if (s1.isEnabled) {
                Log.d(if (s1 == Logger.MAIN) t else "$t: ${s1.name}", "And exception occurred when clearing image disk cache", e)
            }
        }
    }

    /**
     * Clears Picasso's bitmap memory cache only; gifCache and the disk cache are untouched.
     */
    @JvmStatic
    fun clearMemoryCache() {
        memoryCache.clear()
    }

}
