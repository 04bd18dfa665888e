/*
 * Backs a compose-and-post screen: it turns a pasted link into article fields, loads, shrinks and
 * uploads a picked image, and keeps posting flags and avatar drawables for the UI. Each step
 * reports progress by writing a FlipComposeState event into eventFlow, and uiState maps every
 * event to one screen state, so the view observes a single StateFlow. Image upload runs
 * resizeImage, then reserveUrl, then uploadImage in that order, because the upload is sent to the
 * address the server reserved. ComposeViewModelFactory builds this and the related compose view
 * models from the signed-in user and a social API client taken from its replaceable socialService.
 */
package com.flipboard.flip_compose.viewmodels

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.FlipArticle
import coil.ImageLoader
import coil.request.ImageRequest
import coil.size.Scale
import util2.DateFormatter
import json.FlipJson
import compose.FlipComposeListener
import app.commentary.MagazineModel as Magazine
import app.network.SocialService
import de.ApiResponse as Outcome
import state.FlipComposeState
import composestate.FlipComposeState as UiState
import text.TextCleaner
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.mentions.MentionsRepositoryProvider
import com.flipboard.mentions.MentionsViewModel
import flipboard.galleNex.GalleNexViewModel
import flipboard.gui.board.GalleNexNavigator
import flipboard.service.FlipboardManager
import util2.AvatarPalette
import app.network.ApiServiceFactory
import flipboard.service.FlapConfig
import n6.FlapConfigProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The user name, avatar URL and avatar drawable maker come in as lambdas, so this class reads user
 * data only through them.
 */
class FlipComposeViewModel(
    private val flapService: SocialService,
    private val currentUserName: () -> String,
    private val getAvatarUrl: () -> String,
    private val getAvatarDrawable: (String, Int) -> Drawable
) : ViewModel() {

    companion object {
        /**
         * Upper bound in pixels for the image request; with Scale.FIT the picture keeps its aspect
         * ratio inside it, so a 4000 by 3000 photo comes out near 1024 by 768.
         */
        private const val INTERNAL_THUMBNAIL_SIZE_PX = 1024
    }

    /**
     * Read once when the view model is built, so later changes to the account's avatar are not
     * seen here.
     */
    val avatarUrl: String = getAvatarUrl.invoke()

    /**
     * Held in Compose state, so composables that read isPosting recompose when it changes.
     */
    private val postingState = mutableStateOf(false)
    var isPosting: Boolean
        get() = postingState.value
        set(value) {
            postingState.value = value
        }

    /**
     * Also Compose state; reset() sets it back to an empty string.
     */
    private val statusMessageState = mutableStateOf("")
    var statusMessage: String
        get() = statusMessageState.value
        set(value) {
            statusMessageState.value = value
        }

    /**
     * In this class only reset() assigns it, clearing it to null.
     */
    var imageUri: Uri? = null

    // Event bus
    val eventFlow = MutableStateFlow<FlipComposeState>(FlipComposeState.Reset)

    /**
     * Optional; while it is null, onPostCompleted and onCreated skip the listener calls.
     */
    private var flipComposeListener: FlipComposeListener? = null

    val listener: FlipComposeListener?
        get() = flipComposeListener

    private var namedAvatarDrawable: Drawable? = null
    private var userAvatarDrawable: Drawable? = null
    /**
     * Must be set with setPostCompletedCallback before onPostCompleted runs, since reading an
     * unset lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var postCompletedCallback: () -> Unit

    fun setListener( flipComposeListener : FlipComposeListener ) {
        this.flipComposeListener = flipComposeListener
    }

    fun setPostCompletedCallback( postCompletedCallback : () -> Unit ) {
        this.postCompletedCallback = postCompletedCallback
    }

    /**
     * The first call builds and caches the drawable; later calls return that cached one and ignore
     * a new drawableSize or userName until reset() clears it. Example: calls with size 40 and then
     * 80 both return the 40-pixel drawable.
     */
    fun getNamedAvatarDrawable(drawableSize: Int, userName: String): Drawable {
        val drawable = namedAvatarDrawable ?: getAvatarDrawable.invoke(userName, drawableSize)
        if ( namedAvatarDrawable == null ) {
            namedAvatarDrawable = drawable
        }
        return drawable
    }

    /**
     * Same caching for the signed-in user's avatar, but reset() does not clear this cache, so it
     * lasts for the view model's life.
     */
    fun getUserAvatarDrawable(drawableSize: Int): Drawable {
        val drawable = userAvatarDrawable ?: getAvatarDrawable.invoke(currentUserName.invoke(), drawableSize)
        if ( userAvatarDrawable == null ) {
            userAvatarDrawable = drawable
        }
        return drawable
    }

    /**
     * Tells the listener first, then runs the completion callback.
     */
    fun onPostCompleted( magazinesPosted: List<Magazine>, anonymous: Boolean, avatarSummary: Int ) {
        listener?.onMagazinesPosted(magazinesPosted, anonymous, avatarSummary)
        postCompletedCallback.invoke()
    }
    /**
     * Hands the callback to the listener's onGalleNex; with no listener set, nothing here invokes
     * it.
     */
    fun onCreated( onCreatedCallback : (String) -> Unit ) {
        listener?.onGalleNex(onCreatedCallback)
    }

    override fun onCleared() {
        super.onCleared()
        reset()
    }
    /**
     * resetFlipStatus queues a Reset emit on a coroutine, while the direct assignment at the end
     * puts Reset into eventFlow at once, so the screen goes idle without waiting.
     * namedAvatarDrawable is dropped so the next call rebuilds it; userAvatarDrawable is kept.
     */
    fun reset() {
        resetFlipStatus()
        isPosting = false
        imageUri = null
        statusMessage = ""
        namedAvatarDrawable = null
        eventFlow.value = FlipComposeState.Reset
    }

    fun existingArticleSelected(
        url: String,
        title: String?,
        description: String?,
        imageUrl: String?,
        siteName: String?,
        section: String?,
        dateMs: Long
    ) {
        if ( (description == null) && url.isNotEmpty() ) {
            websiteSelected(url)
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                eventFlow.emit(
                    FlipComposeState.ExistingArticleSelected(
                        url,
                        title,
                        description,
                        imageUrl,
                        siteName,
                        section,
                        dateMs
                    )
                )
            }
        }
    }

    /**
     * onComplete is called only on failure, on the main thread, before UploadFailed is emitted; a
     * successful upload is signalled only by the ImageUploaded event.
     */
    fun handleImageUpload(context: Context, imageUri: Uri, onComplete: (Throwable) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            eventFlow.emit(FlipComposeState.Uploading)

            // Keeps the Uploading state for two seconds before any work starts.
            delay(2000)
            var success = false
            try {
                val (resizedBitmap, resizedArray) = resizeImage(context, imageUri)
                // A null bitmap or byte array means the picture could not be loaded as a bitmap,
                // so reserving and uploading are skipped.
                if ( (resizedBitmap != null) && (resizedArray != null) ) {
                    val reservedImageUrl = reserveUrl()
                    // A null or empty reserved address counts as failure, and nothing is sent.
                    if ( !reservedImageUrl.isNullOrEmpty() ) {
                        val uploadedUrl = uploadImage(
                            resizedArray, resizedBitmap, reservedImageUrl
                        )
                        if ( uploadedUrl != null ) {
                            success = true
                            eventFlow.emit( FlipComposeState.ImageUploaded(uploadedUrl, resizedBitmap) )
                        }
                    }
                }

                // Reached when loading, reserving or uploading gave nothing; all these cases
                // report the same "No Image" error.
                if ( !success ) {
                    launch(Dispatchers.Main) {
                        onComplete.invoke(RuntimeException("No Image"))
                        eventFlow.emit( FlipComposeState.UploadFailed )
                    }
                }
            } catch ( throwable : Throwable ) {
                // Any exception from the steps above, including a failed bitmap cast in
                // resizeImage, is passed to onComplete unchanged.
                launch(Dispatchers.Main) {
                    onComplete.invoke(throwable)
                    eventFlow.emit( FlipComposeState.UploadFailed )
                }
            }
        }
    }

    /**
     * Emits on an IO coroutine, so the Reset may reach eventFlow after this call returns. Because
     * eventFlow is a StateFlow, emitting a value equal to the one it holds does not notify
     * collectors again.
     */
    fun resetFlipStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            eventFlow.emit( FlipComposeState.Reset )
        }
    }

    /**
     * WebsiteSelected goes out first so the screen can show fetching while the server resolves the
     * link.
     */
    fun websiteSelected(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            eventFlow.emit( FlipComposeState.WebsiteSelected )

            var success = false
            // The service response is wrapped in an `Outcome`, either `Success` or `Failure`.
            when ( val outcome = flapService.resolveFlipUrl(url) ) {
                is Outcome.Success -> {
                    val response = outcome.value
                    val creator = response.creator
                    val userId = creator?.userId
                    // The article sits in references under the creator's userId, so all three
                    // checks must pass before the lookup can happen.
                    if ((creator != null) && creator.isValid && (userId != null)) {
                        val urlResult = response.references?.get(userId)
                        if ( urlResult != null ) {
                            success = true
                            val article = FlipJson.json
                                .decodeFromJsonElement(FlipArticle.serializer(), urlResult)
                            // parseIsoToMillis receives the nested date string, which may be null
                            // when the article has no date.
                            val dateMs = DateFormatter.parseIsoToMillis(article.date?.date)
                            val articleUrl = article.url
                            // Each text field goes through TextCleaner.clean before it is emitted.
                            val articleTitle = TextCleaner.clean(article.title)
                            val articleAuthor = TextCleaner.clean(article.author)
                            val articleAbstract = TextCleaner.clean(article.description)
                            val articleSection = TextCleaner.clean(article.section)
                            val articleCaption = TextCleaner.clean(article.subtitle)
                            // The first item's picture is chosen in this order: image, thumbnail,
                            // small, large. A thumbnail that is present but has a null url ends
                            // the search with null, because small and large are tried only when
                            // the thumbnail itself is null.
                            var imageUrl = article.items.firstOrNull()?.image?.url
                            if ( imageUrl == null ) {
                                val thumbnail = article.items.firstOrNull()?.thumbnail
                                if ( thumbnail != null ) {
                                    imageUrl = thumbnail.url
                                } else {
                                    imageUrl = article.items.firstOrNull()?.small?.url
                                    if ( imageUrl == null ) {
                                        imageUrl = article.items.firstOrNull()?.large?.url
                                    }
                                }
                            }

                            eventFlow.emit(
                                FlipComposeState.ArticleSelected( articleUrl,articleTitle,articleAuthor,articleAbstract, imageUrl,articleSection,articleCaption,dateMs )
                            )
                        }
                    }
                    // Covers a successful call whose response lacks a valid creator or the
                    // matching reference.
                    if ( !success ) {
                        eventFlow.emit( FlipComposeState.WebsiteError )
                    }
                }

                is Outcome.Error -> {
                    eventFlow.emit( FlipComposeState.WebsiteError )
                }
            }
        }
    }

    /**
     * Gives the reserved address only for a Success whose body reports success; an error outcome
     * or a false success flag gives null.
     */
    private suspend fun reserveUrl(): String? {
        var imageUrl: String? = null
        when  ( val urlOutcome = flapService.reserveUrl() ) {
            is Outcome.Success -> {
                val response = urlOutcome.value
                if ( response.success ) {
                    imageUrl = response.result
                }
            }

            else -> {
                // Do nothing yet
            }
        }
        return imageUrl
    }

    /**
     * Loads the picture through Coil within INTERNAL_THUMBNAIL_SIZE_PX and returns the bitmap with
     * its JPEG bytes; both are null when no drawable was loaded.
     */
    private suspend fun resizeImage(context: Context, imageUri: Uri): Pair<Bitmap?, ByteArray?> {
        var iconDrawable: Drawable?
        try {
            // A new ImageLoader is built on every call.
            val imageLoader = ImageLoader.Builder(context)
                .build()
            val request = buildImageRequest(context, imageUri)
            iconDrawable = imageLoader.execute(request).drawable
        } catch ( throwable : Throwable ) {
            iconDrawable = null
            // After a cancellation it waits two seconds and tries once more with a new loader; any
            // other error leaves the drawable null. An exception from the retry goes up to
            // handleImageUpload.
            if ( throwable is CancellationException ) {
                delay(2000)
                val imageLoader = ImageLoader.Builder(context)
                    .build()
                val request = buildImageRequest(context, imageUri)
                iconDrawable = imageLoader.execute(request).drawable
            }
        }

        // Convert Drawable to Bitmap
        val resizedBitmap = (iconDrawable as BitmapDrawable?)?.bitmap

        // Reached only with a BitmapDrawable or null, because a drawable of another type makes the
        // cast above throw ClassCastException.
        val resizedArray = resizedBitmap?.let {
            // Convert bitmap to byte array
            val stream = ByteArrayOutputStream()
            // Quality 100 keeps the most JPEG detail and gives the largest byte array for the
            // already reduced bitmap.
            it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.toByteArray()
        }

        return Pair(resizedBitmap, resizedArray)
    }

    private fun buildImageRequest(context: Context, imageUri: Uri) : ImageRequest {
        return ImageRequest.Builder(context)
            .data(imageUri)
            .size(INTERNAL_THUMBNAIL_SIZE_PX)
            .scale(Scale.FIT)
            .build()
    }

    /**
     * Sends the JPEG bytes to the reserved address with the bitmap's width and height, and returns
     * the server's result URL, or null for an error outcome or a false success flag.
     */
    private suspend fun uploadImage(
        byteArray: ByteArray,
        bitmap: Bitmap,
        imageUrl: String
    ): String? {
        // Create a JPEG request body from the byte array
        val requestFile = byteArray.toRequestBody("image/jpeg".toMediaType())

        var uploadedImageUrl: String? = null

        when  ( val urlOutcome = flapService.uploadImage( bitmap.width, bitmap.height, imageUrl, requestFile) ) {
            is Outcome.Success -> {
                val response = urlOutcome.value
                if ( response.success ) {
                    uploadedImageUrl = response.result
                }
            }

            else -> {
                // Do nothing yet
            }
        }
        return uploadedImageUrl
    }

    /** What the compose screen shows, made from the events in [eventFlow]. */
    val uiState: StateFlow<UiState> = eventFlow
        .map { toUiState(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, UiState.Idle)

    private fun toUiState(event: FlipComposeState): UiState = when (event) {
        FlipComposeState.Reset -> UiState.Idle
        FlipComposeState.Uploading -> UiState.Uploading
        FlipComposeState.UploadFailed -> UiState.UploadingError
        FlipComposeState.WebsiteSelected -> UiState.Fetching
        FlipComposeState.WebsiteError -> UiState.FetchingError
        is FlipComposeState.ImageUploaded -> UiState.ImageSelected(event.url, event.bitmap)
        // An article handed in keeps the caller's fields: description is the author's name and
        // section the author's picture; its date is in seconds.
        is FlipComposeState.ExistingArticleSelected -> UiState.ArticleSelected(
            event.url, event.imageUrl, event.section, event.description, event.dateMs, event.title, event.siteName
        )
        // A looked-up link has no author picture; its date is in milliseconds.
        is FlipComposeState.ArticleSelected -> UiState.LinkSelected(
            event.url.orEmpty(), event.imageUrl, null, event.author, event.dateMs, event.title,
            event.url?.let { Uri.parse(it).host }
        )
    }
}

/**
 * Makes the view models of the compose dialogs from the app's services: the social API
 * ([socialService]), the signed-in user's name, avatar (of their own account) and magazines, and
 * the generated avatars.
 * Any other view model goes to [fallback].
 */
class ComposeViewModelFactory(private val fallback: ViewModelProvider.Factory) : ViewModelProvider.Factory {

    /**
     * FlipboardManager.instance.user is read each time one of these lambdas runs, not once here,
     * so the view models see the current user and accounts.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val user = { FlipboardManager.instance.user }
        // A missing "flipboard" account gives an empty name.
        val userName = { user().getAccount("flipboard")?.name.orEmpty() }
        val avatarUrl = { user().getAccount("flipboard")?.avatarUrl }
        val model: ViewModel = when (modelClass) {
            // Every socialService() call runs the lambda again, which by default creates a new
            // client. FlipComposeViewModel gets an empty string when there is no avatar URL, while
            // GalleNexViewModel below receives the nullable value.
            FlipComposeViewModel::class.java ->
                FlipComposeViewModel(socialService(), userName, { avatarUrl().orEmpty() }, AvatarPalette.avatarFactory)
            // The user's own and contributor magazines are converted to MagazineModel through
            // GalleNexNavigator's conversion, and the lists are rebuilt each time these lambdas
            // are called.
            FlipComposeMagazinePickerViewModel::class.java -> FlipComposeMagazinePickerViewModel(
                socialService(),
                { with(GalleNexNavigator) { user().magazines.map { it.toMagazineModel() } } },
                { with(GalleNexNavigator) { user().contributorMagazines.map { it.toMagazineModel() } } }
            )
            GalleNexViewModel::class.java -> GalleNexViewModel(userName, avatarUrl, AvatarPalette.avatarFactory)
            MentionsViewModel::class.java -> MentionsViewModel(MentionsRepositoryProvider.createRepository(socialService()))
            else -> return fallback.create(modelClass, extras)
        }
        // cast checks the built instance against modelClass at run time; the when above pairs each
        // class with its own constructor.
        return modelClass.cast(model)!!
    }

    companion object {
        /**
         * Where the compose view models get the social API. By default a new client of the API
         * server the app points at (with the API client's common parameters); the DI graph may
         * replace it.
         */
        @JvmStatic
        var socialService: () -> SocialService = {
            ApiServiceFactory().createService(
                OkHttpClient(),
                object : FlapConfigProvider {
                    // The client built here runs with debug mode off.
                    override val debug = false
                    // A getter, so FlapConfig.baseUrl() is read each time the base URL is asked
                    // for, not once when the provider is made.
                    override val baseUrl get() = FlapConfig.baseUrl()
                },
                FlipboardManager.instance.flapClient.interceptor,
                Interceptor { it.proceed(it.request()) },
                setOf(FlipJson.json.asConverterFactory("application/json".toMediaType()))
            ) ?: throw IllegalStateException("No social API for ${FlapConfig.baseUrl()}")
        }
    }
}
