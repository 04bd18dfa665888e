/*
 * Drives the flip flow from an opened feed item. The item bar's flip button opens the FlipDialog
 * fragment, and a caption is typed into its one edit text. A Compose node then opens the
 * Magazine_Picker child dialog, whose NEW MAGAZINE entry opens the CreateMag dialog on the
 * activity. After the magazine is named and confirmed, the picker's check closes the flip dialog.
 * The test then reads back from the API that just one magazine exists and that its feed holds the
 * item with the caption and source URL. Each lookup is preceded by a settle on the condition it
 * needs, because the casts and indexes that follow would fail if run too early.
 */
package flip.urlpicker

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.ui.semantics.SemanticsActions
import commentary.openFeedItem
import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import gallenex.GalleNexDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import res.Id

/** Flipping a feed item with the compose dialog into a magazine made on the way, against the API stand-in. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class FlipFromFeedTest {
    /**
     * The rule starts the API server before the test and points the app at it, so the sign-in,
     * magazine and section feed calls below all reach the same server state.
     */
    @get:Rule
    val stand = ApiServerRule()

    @Test
    fun anItemIsFlippedWithACaptionIntoANewMagazine() {
        // The pair gives the activity, whose fragment manager hosts the flip dialog, and the bar
        // view that holds the flip button.
        val (activity, bar) = openFeedItem("ann_f@example.org", "news-1")
        // The server's experiments, as signing in hands them over (the compose dialog's group).
        experiments.ExperimentsManager.setExperiments(FlipboardManager.instance.flapClient.api.loginWithEmail("ann_f@example.org", "secret123", null).blockingFirst().experiments)
        // commit() writes the preference synchronously, before the flip button is clicked and the
        // picker opens.
        AppPreferences.getPreferences().edit().putBoolean("pref_key_enable_new_magazine_creation", true).commit()
        bar.findViewById<android.view.View>(Id.item_action_bar_flip_button).performClick()
        // The cast on the next line throws if the tag is missing or holds another type, so the
        // wait comes first.
        settle { activity.supportFragmentManager.findFragmentByTag("FlipDialog") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("FlipDialog") as FlipComposeDialog
        val root = dialog.requireDialog().window!!.decorView
        // single() requires exactly one EditText in the dialog's view tree; zero or two fail the
        // test here.
        descendants(root).filterIsInstance<AppCompatEditText>().single().setText("Worth a read")
        // Waits for more than four clickable nodes so that index 1 on the next line exists; that
        // second clickable node opens the magazine picker.
        settle { composeNodes(root).count { SemanticsActions.OnClick in it.config } > 4 }
        composeNodes(root).filter { SemanticsActions.OnClick in it.config }[1].click()
        // The picker is a child of the flip dialog, so it is looked up in the dialog's
        // childFragmentManager, not the activity's.
        settle { dialog.childFragmentManager.findFragmentByTag("Magazine_Picker") != null }
        val picker = (dialog.childFragmentManager.findFragmentByTag("Magazine_Picker") as FlipComposeMagazinePickerDialog).requireDialog().window!!.decorView
        settle { composeNodes(picker).any { "NEW MAGAZINE" in it.texts() } }
        // Only a node that has both the text and an OnClick action is clicked; first() throws if
        // none matches.
        composeNodes(picker).first { "NEW MAGAZINE" in it.texts() && SemanticsActions.OnClick in it.config }.click()

        // The create-magazine dialog is found on the activity's fragment manager, unlike the
        // picker.
        settle { activity.supportFragmentManager.findFragmentByTag("CreateMag") != null }
        val create = (activity.supportFragmentManager.findFragmentByTag("CreateMag") as GalleNexDialog).requireDialog().window!!.decorView
        composeNodes(create).withText("Magazine name").typeText("Rivers")
        // The bare settle lets the typed name take effect before the check is clicked.
        settle()
        composeNodes(create).withText("Filled.Check").click()
        // The picker, still open, lists the typed name Rivers as RIVERS; waiting for it confirms
        // that creation came back.
        settle { composeNodes(picker).any { "RIVERS" in it.texts() } }
        val tile = composeNodes(picker).first { "RIVERS" in it.texts() }
        // The magazine's update date comes from the server (not the epoch).
        assertTrue(tile.texts().toString(), tile.texts().any { it.startsWith("Updated") && "1970" !in it })
        composeNodes(picker).withText("Filled.Check").click()
        // Either flag ends the wait, because the flip dialog goes away once the picker's check
        // sends the flip.
        settle { dialog.isDetached || !dialog.isAdded }

        // Reads back through the same API client the app uses, so the checks see the server state
        // after the flip.
        val api = FlipboardManager.instance.flapClient.api
        val magazines = api.getMagazines().blockingFirst().magazines
        // Exactly one magazine, titled RIVERS, must exist; magazines[0] below relies on this.
        assertEquals(listOf("RIVERS"), magazines.map { it.title })
        val feed = api.sectionFeed(magazines[0].remoteid!!, null, null, false).blockingFirst().items!!
        // The feed must hold just one item, pairing the caption typed earlier with the item's
        // source URL.
        assertEquals(listOf("Worth a read" to "https://news.example.org/2024/bike-lanes"), feed.map { it.caption to it.sourceURL })
    }
}
