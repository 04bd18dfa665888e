/*
 * Follows local news end to end against ApiServerRule's server: sign in, allow coarse location,
 * open Settings from Home, tap Local news, then step through the TopicPickerDialog. The device's
 * fix comes from the location.fix system property. With none set the picker shows an error; once a
 * fix is set, the first nearby topic is portland, which is followed on the server and then offered
 * for home.
 */
package app.cache

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.dialog.TopicPickerDialog
import flipboard.activities.GenericFragmentActivity
import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.homeTitles
import flipboard.app.runUntil
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.service.User2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings2.SettingsTestSupport.entry
import settings2.SettingsTestSupport.screenOf

/** Home → menu → Settings → Local news, with the location allowed: the device's fix is this machine's setting (location.fix). */
@RunWith(AppRunner::class)
class LocalNewsTest {
    @get:Rule
    val stand = ApiServerRule()

    @After
    fun tearDown() {
        // location.fix is a JVM-wide property, so it is cleared here and later tests start with no
        // fix.
        System.clearProperty("location.fix")
    }

    private val manager get() = FlipboardManager.instance
    private val api get() = manager.flapClient.api

    /** Signs up, allows the location and opens Home → menu → Settings → Local news; returns Settings' Local news entry. */
    private fun openLocalNews(): Preference {
        val info = api.loginWithEmail("lu@example.org", "secret123", true).blockingFirst()
        manager.user = User2(info.userid).apply { myServices = info.myServices }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Clears any cached location so this test's fix is read fresh.
        LocationPromptManager.lastLocation = null
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().get()
        // The menu item with id 3 starts the settings activity, which is then built from Home's
        // next started intent.
        shadowOf(home).clickMenuItem(3)
        val settings = Robolectric.buildActivity(GenericFragmentActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        return entry(screenOf(settings), "Local news").apply { performClick() }
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as TopicPickerDialog
    private fun title() = dialog().findViewById<TextView>(app.dialog.R.id.title)?.text.toString()
    // While it loads, the picker shows only its spinner.
    private fun choices() = dialog().findViewById<RecyclerView>(app.dialog.R.id.spinner_options_list)!!
    /**
     * button1 is the dialog's confirm button at every step, the error step included.
     */
    private fun confirm() = dialog().findViewById<View>(app.dialog.R.id.button1)!!.performClick()

    /** Picks the first nearby topic and confirms: it is followed on the server; then the "Add to your home" step shows. */
    private fun followFirstNearbyTopic() {
        runUntil { title() == "Follow local news" && choices().childCount > 0 }
        assertEquals("Follow local news", title())
        choices().getChildAt(0).performClick()
        confirm()
        // The follow is checked on the server, not in the app, by polling getFollows until the
        // topic appears.
        runUntil { api.getFollows().blockingFirst().results.any { it.remoteid == "flipboard/local%2Fportland" } }
        assertTrue(api.getFollows().blockingFirst().results.any { it.remoteid == "flipboard/local%2Fportland" })
        runUntil { title() == "Add to your home" && choices().childCount > 0 }
    }

    @Test
    fun withoutALocationServiceItShowsTheErrorWithAFixItFollowsThePickedNearbyTopicAndAddsItToHome() {
        val localNews = openLocalNews()
        // No fix is set: the location settings can't be met, which is an error, not a timeout.
        runUntil { title() == "Something went wrong" }
        assertEquals("Something went wrong", title())

        System.setProperty("location.fix", "45.5,-122.6")
        // After the error is confirmed, Local news is tapped again so the picker starts over, now
        // with a fix.
        confirm()
        localNews.performClick()
        followFirstNearbyTopic()
        // Confirming the "Add to your home" step makes the topic a favorite, which home shows as
        // Portland.
        confirm()
        runUntil { manager.user.favorites.any { it.remoteId == "flipboard/local%2Fportland" } }
        assertEquals(listOf("Portland"), homeTitles())
    }

    @Test
    fun decliningAddToYourHomeLeavesHomeAsItWasWithTheTopicFollowed() {
        System.setProperty("location.fix", "45.5,-122.6")
        openLocalNews()
        followFirstNearbyTopic()
        descendants(dialog().window!!.decorView).first { (it as? TextView)?.text?.toString() == "Cancel" }.performClick()
        // Re-initializes the manager before checking, so home and the sections are read after a
        // reload.
        manager.initialize()
        // Home stays empty and the followed sections hold only the Portland topic; pairing them
        // lets one assertion cover both.
        assertEquals(emptyList<String>() to listOf("flipboard/local%2Fportland"), homeTitles() to manager.user.getSections().map { it.remoteId })
    }
}
