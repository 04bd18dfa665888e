package flip.urlpicker

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import app.commentary.PostedMagazine
import app.network.SocialService
import com.flipboard.flip_compose.viewmodels.ComposeViewModelFactory
import compose.FlipComposeListener
import de.ApiResponse
import flap.comments.FlipUrlResult
import flap.comments.StringFlapResult
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import modules.ContentDownloader
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.getAllSemanticsNodes

/**
 * Composing a post and sending it straight to the preselected magazine, sending it through the
 * magazine picker, and attaching a link (URL picker) that the server cannot describe. Waits in
 * src/test/pending until the dialogs' classes build (TextStyles, SocialService, MentionsViewModel,
 * AvatarPalette ...); it passed with stand-ins for those. The fake SocialService then has to
 * implement the whole interface (or the API server's stand-in replaces it).
 */
@RunWith(RobolectricTestRunner::class)
class FlipComposeJobTest {
    private val composed = ArrayList<List<String?>>()
    private val posted = ArrayList<List<String>>()

    private val service = object : SocialService {
        override suspend fun compose(message: String?, service: String?, url: String?, sectionId: String?, targets: List<String?>?, link: List<String?>?): ApiResponse<StringFlapResult, Any> {
            composed += listOf(message, url, sectionId, targets?.joinToString())
            return ApiResponse.Success(StringFlapResult().apply { success = true })
        }
        override suspend fun uploadImage(imageWidth: Int, imageHeight: Int, shortUrl: String, imageFile: RequestBody?) = ApiResponse.Failure<Any>(IllegalStateException())
        override suspend fun reserveUrl() = ApiResponse.Failure<Any>(IllegalStateException())
        override suspend fun resolveFlipUrl(url: String) = ApiResponse.Failure<Any>(IllegalStateException())
    }

    private val listener = object : FlipComposeListener {
        override fun onCancel() {}
        override fun onMagazinesPosted(magazinesPosted: List<PostedMagazine>, isContentFlipped: Boolean, flippedToTwitter: Int) {
            posted += magazinesPosted.map { it.remoteId }
        }
        override fun onGalleNex(onCreatedCallback: (String) -> Unit) {}
    }

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        FlipboardManager(context, Handler(Looper.getMainLooper()), Thread.currentThread(), ContentDownloader(context)).initialize()
        FlipboardManager.instance.user.addMagazine(Magazine().apply { remoteid = "m1"; title = "My mag"; magazineTarget = "t1"; service = "flipboard" })
        ComposeViewModelFactory.socialService = { service }
    }

    private fun editText(view: View): AppCompatEditText? = when (view) {
        is AppCompatEditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun composeAPostAndSendItToTheChosenMagazine() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = FlipComposeDialog.create("https://news.example/a", listener, "m1", null, "A title", "An author", "news.example", null, 1_700_000_000)
        dialog.show(activity.supportFragmentManager, "FlipDialog")
        settle()
        val root = dialog.requireDialog().window!!.decorView
        editText(root)!!.setText("Look at this")
        settle()
        // The send button is the first button after the close button of the top bar.
        composeNodes(root).filter { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick) }[1].click()
        settle { posted.isNotEmpty() }

        assertEquals(listOf(listOf("Look at this", "https://news.example/a", "m1", "t1")), composed)
        assertEquals(listOf(listOf("m1")), posted)
    }

    @Test
    fun pickAMagazineToSendTo() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = FlipComposeDialog.newInstance(null, listener)
        dialog.show(activity.supportFragmentManager, "FlipDialog")
        settle()
        val root = dialog.requireDialog().window!!.decorView
        editText(root)!!.setText("Rain tomorrow")
        settle()
        composeNodes(root).filter { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick) }[1].click()
        settle { dialog.childFragmentManager.findFragmentByTag("Magazine_Picker") != null }
        val picker = dialog.childFragmentManager.findFragmentByTag("Magazine_Picker") as FlipComposeMagazinePickerDialog
        settle()
        val pickerRoot = picker.requireDialog().window!!.decorView
        composeNodes(pickerRoot).withText("MY MAG").click()
        settle()
        composeNodes(pickerRoot).withText("Filled.Check").click()
        settle { posted.isNotEmpty() }

        assertEquals(listOf(listOf("Rain tomorrow", "", "m1", "t1")), composed)
        assertEquals(listOf(listOf("m1")), posted)
    }

    @Test
    fun attachALinkThatCannotBeFound() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = FlipComposeDialog.newInstance(null, listener)
        dialog.show(activity.supportFragmentManager, "FlipDialog")
        settle()
        val root = dialog.requireDialog().window!!.decorView
        // The link button is the last of the bottom bar.
        composeNodes(root).filter { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick) }.last().click()
        settle { dialog.childFragmentManager.findFragmentByTag("Url Picker") != null }
        val picker = dialog.childFragmentManager.findFragmentByTag("Url Picker") as UrlPickerDialog
        settle()
        val pickerRoot = picker.requireDialog().window!!.decorView
        val field = composeNodes(pickerRoot).withText("Search or enter a URL")
        field.typeText("rain radar")
        settle()
        composeNodes(pickerRoot).first { it.id == field.id }.config[androidx.compose.ui.semantics.SemanticsActions.OnImeAction].action!!.invoke()
        settle()
        fun webView(v: View): android.webkit.WebView? = when (v) {
            is android.webkit.WebView -> v
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { webView(v.getChildAt(it)) }
            else -> null
        }
        val web = webView(pickerRoot)!!
        val loaded = org.robolectric.Shadows.shadowOf(web).lastLoadedUrl
        assertEquals("https://www.google.com/search?q=rain%20radar", loaded)
        org.robolectric.Shadows.shadowOf(web).webViewClient.onPageFinished(web, loaded)
        settle()
        composeNodes(pickerRoot).withText("Filled.Check").click()
        settle { composeNodes(root).any { "Link not found" in it.texts() } }
        settle()
        assert(composeNodes(root).any { "Link not found" in it.texts() })
    }
}
