/*
 * Tests the flip compose dialog against an ApiServer started for each test. setUp signs a user in
 * through the app's own API client, creates a magazine and gives it to the user, while the
 * listener records the magazine titles of every reported post. Each test opens the dialog in a
 * bare FragmentActivity, works its Compose content through the semantics helpers and waits with
 * settle. It then checks the listener's record and, through the same API client, what the magazine
 * holds.
 */
package flip.urlpicker

import flipboard.app.AppRunner
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.FragmentActivity
import app.commentary.PostedMagazine
import compose.FlipComposeListener
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.User2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/**
 * The flip-compose dialog against the API server's stand-in: a post sent straight to the
 * preselected magazine, one sent through the magazine picker, and a link attached with the URL
 * picker and described by the server.
 */
@RunWith(AppRunner::class)
class FlipComposeDialogTest {
    private lateinit var server: ApiServer
    private lateinit var fm: FlipboardManager
    private lateinit var magazine: Magazine
    /**
     * One entry per onMagazinesPosted call, holding that call's magazine titles in order.
     */
    private val posted = ArrayList<List<String>>()

    private val listener = object : FlipComposeListener {
        override fun onCancel() {}
        override fun onMagazinesPosted(magazinesPosted: List<PostedMagazine>, isContentFlipped: Boolean, flippedToTwitter: Int) {
            posted += magazinesPosted.map { it.title }
        }
        override fun onGalleNex(onCreatedCallback: (String) -> Unit) {}
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        fm = FlipboardManager.instance
        fm.initialize()
        server = ApiServer.start()
        // From here on the app's API calls reach this server, including the login and the magazine
        // creation below.
        server.pointAppAt()
        fm.user = User2(fm.flapClient.api.loginWithEmail("ana@example.org", "secret123", true).blockingFirst().userid)
        magazine = fm.flapClient.api.galleNex("MY MAG", null, "public").blockingFirst().getMagazine()!!
        // The user owns exactly this one magazine, which the picker test then finds by its title.
        fm.user.magazines = listOf(magazine)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun open(dialog: FlipComposeDialog): View {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        dialog.show(activity.supportFragmentManager, "FlipDialog")
        settle()
        // The dialog has its own window, so lookups start at that window's decor view rather than
        // the activity's.
        return dialog.requireDialog().window!!.decorView
    }

    /**
     * A depth-first search that checks the view itself before its children and returns the first
     * match of type, or null when there is none.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** The clickable nodes of the dialog, top bar first (close, send), bottom bar last. */
    private fun buttons(root: View) = composeNodes(root).filter { it.config.contains(SemanticsActions.OnClick) }

    /**
     * Reads the magazine's feed back through the API, so the captions are what the server stored.
     */
    private fun captionsInMagazine(): List<String?> =
        fm.flapClient.api.sectionFeed(magazine.remoteid!!, null, null, false).blockingFirst().items!!.map { it.caption }

    @Test
    fun aPostGoesStraightToThePreselectedMagazine() {
        val root = open(FlipComposeDialog.create("https://news.example.org/2024/bike-lanes", listener, magazine.remoteid,
            null, "City council approves new bike lanes", "Ana", "news.example.org", null, 1_700_000_000))
        find(root, AppCompatEditText::class.java)!!.setText("Look at this")
        // Waits until more than five clickable nodes exist, so the bars are composed before index
        // 1, the send button, is clicked.
        settle { buttons(root).size > 5 }
        buttons(root)[1].click()
        // settle returns as soon as the listener has recorded a post.
        settle { posted.isNotEmpty() }

        // One call, naming only the preselected magazine.
        assertEquals(listOf(listOf("MY MAG")), posted)
        assertEquals(listOf("Look at this"), captionsInMagazine())
    }

    @Test
    fun aPostGoesThroughTheMagazinePicker() {
        // No magazine id is passed, so send opens the magazine picker instead of posting.
        val dialog = FlipComposeDialog.create("https://news.example.org/2024/rail-strike", listener, null,
            null, "Rail strike ends after overnight talks", "Bo", "news.example.org", null, 1_700_000_000)
        val root = open(dialog)
        find(root, AppCompatEditText::class.java)!!.setText("Rain tomorrow")
        settle { buttons(root).size > 4 }
        buttons(root)[1].click()
        // The picker is a child fragment of the dialog, under the tag Magazine_Picker.
        settle { dialog.childFragmentManager.findFragmentByTag("Magazine_Picker") != null }
        val picker = dialog.childFragmentManager.findFragmentByTag("Magazine_Picker") as FlipComposeMagazinePickerDialog
        val pickerRoot = picker.requireDialog().window!!.decorView
        settle { composeNodes(pickerRoot).any { "MY MAG" in it.texts() } }
        composeNodes(pickerRoot).withText("MY MAG").click()
        // After the magazine is chosen, a check action appears, found by its content description
        // Filled.Check. Clicking it confirms the choice, and the post follows.
        settle { composeNodes(pickerRoot).any { "Filled.Check" in it.texts() } }
        composeNodes(pickerRoot).withText("Filled.Check").click()
        settle { posted.isNotEmpty() }

        assertEquals(listOf(listOf("MY MAG")), posted)
        assertEquals(listOf("Rain tomorrow"), captionsInMagazine())
    }

    @Test
    fun aPickedLinkIsShownAsTheServerDescribesIt() {
        val dialog = FlipComposeDialog.newInstance(null, listener)
        val root = open(dialog)
        // The last clickable node belongs to the bottom bar, and it opens the URL picker.
        buttons(root).last().click()
        settle { dialog.childFragmentManager.findFragmentByTag("Url Picker") != null }
        val picker = dialog.childFragmentManager.findFragmentByTag("Url Picker") as UrlPickerDialog
        val pickerRoot = picker.requireDialog().window!!.decorView
        settle { composeNodes(pickerRoot).any { "Search or enter a URL" in it.texts() } }
        val field = composeNodes(pickerRoot).withText("Search or enter a URL")
        // The address is typed without a scheme; the assertion below shows the picker loads it
        // with https.
        field.typeText("news.example.org/2024/rail-strike")
        settle()
        // The field is looked up again by its semantics id after typing. Its IME action is taken
        // from the fresh node and submits the address.
        composeNodes(pickerRoot).first { it.id == field.id }.config[SemanticsActions.OnImeAction].action!!.invoke()
        settle { find(pickerRoot, WebView::class.java) != null }
        val web = find(pickerRoot, WebView::class.java)!!
        assertEquals("https://news.example.org/2024/rail-strike", shadowOf(web).lastLoadedUrl)
        // Robolectric's WebView loads no page, so the page-finished callback is called by hand to
        // let the picker go on.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        settle { composeNodes(pickerRoot).any { "Filled.Check" in it.texts() } }
        composeNodes(pickerRoot).withText("Filled.Check").click()
        // The dialog shows the title the server gives for the link, which the test never typed.
        settle { composeNodes(root).any { "Rail strike ends after overnight talks" in it.texts() } }

        // The site name from the server is shown as well.
        assertTrue(composeNodes(root).any { "news.example.org" in it.texts() })
    }
}
