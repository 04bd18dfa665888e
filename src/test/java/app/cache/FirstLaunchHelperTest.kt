/*
 * Runs FirstLaunchHelper.beginFirstLaunch against a local ApiServer, with a firstLaunch.json that
 * lists the default topics. One test lets the feeds load and checks the sections followed, the
 * cleared first-launch state and the move to TabletTocActivity. The other makes the fetches fail
 * and checks that one error shows while the first launch stays pending.
 */
package app.cache

import flipboard.app.AppRunner
import flipboard.app.goOnline
import flipboard.app.runUntil
import flipboard.activities.FlipboardActivity
import flipboard.home.TabletTocActivity
import flipboard.model.FirstRunSection
import flipboard.model.TocSection
import flipboard.service.FlapConfig
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User2
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer

@RunWith(AppRunner::class)
class FirstLaunchHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private val manager get() = FlipboardManager.instance

    @Before
    fun setUp() {
        // Each test starts from a fresh user with id "0", online, with the app's API pointed at a
        // new server.
        manager.user = User2("0")
        goOnline()
        server = ApiServer.start().also { it.pointAppAt() }
        // These are the defaults the helper adds: news and science, as URL-encoded topic ids.
        File(context.filesDir, "firstLaunch.json").writeText(
            """{"TopicPickerDefaultSections": [{"remoteid": "flipboard/topic%2Fnews"}, {"remoteid": "flipboard/topic%2Fscience"}]}"""
        )
    }

    @After
    fun tearDown() = server.stop()

    private fun topic(id: String) = FirstRunSection().apply { remoteid = id }

    @Test
    fun pickedTopicsAndNewDefaultsAreFollowedAndTheFirstLaunchEndsOnTheHomeScreen() {
        // The user already follows science and technology is the picked topic, so news is the only
        // new default.
        manager.user.addSection(Section(TocSection().apply { remoteid = "flipboard/topic%2Fscience" }))
        manager.topicPickerSections().add(topic("flipboard/topic%2Ftechnology"))
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()

        FirstLaunchHelper.beginFirstLaunch(activity)
        // Waits until the helper finishes the activity, the last step of a successful first
        // launch.
        runUntil { activity.isFinishing }

        // The picked topic comes before the defaults; a default the user follows already isn't added again.
        assertEquals(
            listOf("flipboard/topic%2Fscience", "flipboard/topic%2Ftechnology", "flipboard/topic%2Fnews"),
            manager.user.getSections().map { it.remoteId }
        )
        assertFalse(manager.isFirstLaunch())
        assertTrue(manager.topicPickerSections().isEmpty())
        assertEquals(TabletTocActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun whenNoFeedLoadsAnErrorIsShownAndTheFirstLaunchGoesOn() {
        // Points the API at a local address where the test expects every request to fail.
        FlapConfig.setBaseUrl("http://127.0.0.1:1")
        manager.topicPickerSections().add(topic("flipboard/topic%2Ftechnology"))
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()

        FirstLaunchHelper.beginFirstLaunch(activity)
        fun errors() = ShadowDialog.getShownDialogs().filter { it is androidx.appcompat.app.AlertDialog && it !is app.dialog.ProgressDialog }
        // Each fetched section (home and the first two) fails; the error is shown once.
        runUntil { errors().isNotEmpty() && (manager.user.getSections() + manager.user.homeSection()).none { it.isFetching } }

        assertEquals(1, errors().size)
        // The loading dialog does not stay behind the error.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<app.dialog.ProgressDialog>().none { it.isShowing })
        val message = errors().single().findViewById<android.widget.TextView>(android.R.id.message)
        assertEquals(context.getString(res.StringResources.first_launch_failed_message), message?.text.toString())
        // A failed launch leaves the first-launch flag set and the activity open.
        assertTrue(manager.isFirstLaunch())
        assertFalse(activity.isFinishing)
    }
}
