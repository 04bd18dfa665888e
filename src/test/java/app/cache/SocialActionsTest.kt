/*
 * Covers four social actions through the code the UI calls: confirming the mute-profile prompt,
 * confirming the join-group dialog, the copy-link row of the item share sheet, and the failure
 * reporting of a like subscriber. Dialogs are shown through the activity's fragment manager. So
 * each dialog test runs pending transactions and drains the main looper before it finds the
 * fragment by tag and presses its positive button. User state is read back from the user returned
 * by TestApp.start().
 */
package app.cache

import flipboard.app.AppRunner
import android.content.ClipboardManager
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.dialog.MessageDialog
import community.CommunityGroupHelper
import flipboard.activities.FlipboardActivity
import flipboard.gui.ItemShareSheet
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.service.LikeItemSubscriber
import flipboard.service.Section
import flipboard.service.User2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(AppRunner::class)
class SocialActionsTest {
    private fun activity(): FlipboardActivity =
        Robolectric.buildActivity(FlipboardActivity::class.java).setup().get().also { it.setTheme(res.R.style.AppTheme) }

    @Test
    fun confirmingTheMutePromptMutesTheProfilesAuthor() {
        val user = TestApp.start().user
        // The test subscribes before muting, so the status event the mute posts is captured.
        val events = user.statusEvents.events().test()
        val profile = FeedSectionLink().apply { remoteid = "flipboard/user%2F9"; userID = "9"; username = "sam"; title = "Sam" }

        MuteProfileCallback(profile).onPositive(MessageDialog())
        // Confirming twice must still leave a single muted entry, since single() fails on zero
        // entries or on two.
        MuteProfileCallback(profile).onPositive(MessageDialog())

        val muted = user.mutedTargetAuthors.single()
        assertEquals("9", muted.authorID)
        assertEquals("Sam", muted.authorDisplayName)
        assertEquals("flipboard", muted.serviceName)
        // Only the first event is checked, so any later events do not affect the test.
        assertEquals(User2.StatusType.MUTED_AUTHORS, events.values().first().type)
    }

    @Test
    fun joiningAGroupFollowsItAndMakesTheUserAMember() {
        val user = TestApp.start().user
        val activity = activity()
        val group = Section(TocSection().apply { remoteid = "group/3"; title = "Gardeners"; feedType = "community" })

        // The prompt is a dialog fragment tagged join_group, which is looked up below.
        CommunityGroupHelper.showJoinPrompt(activity, group, "feed")
        activity.supportFragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("join_group") as MessageDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // Joining marks the group's meta as member.
        assertTrue(group.meta.isMember)
        // The user's section lookup returns this same object, so the group was followed as given.
        assertSame(group, user.findSection("group/3"))
    }

    @Test
    fun copyingTheLinkPutsTheAddressOnTheClipboardAndClosesTheSheet() {
        TestApp.start()
        val activity = activity()
        var closed = false
        val item = FeedItem().apply { title = "Tides"; sourceURL = "https://news.example/tides" }
        val sheet = ItemShareSheet(activity, null, item, null, "feed", { closed = true }, false, null)

        // The copy row is found by position, as the third child of the sheet's root view, so
        // reordering the sheet's rows changes what this clicks.
        val copy = (sheet.view as android.view.ViewGroup).getChildAt(2)
        copy.performClick()

        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("https://news.example/tides", clip.getItemAt(0).text.toString())
        // The close callback passed to the sheet runs after copying.
        assertTrue(closed)
    }

    @Test
    fun unauthorizedLikeIsToldAsAFailure() {
        TestApp.start()
        val activity = activity()
        val failures = ArrayList<String>()
        val subscriber = object : LikeItemSubscriber() {
            override fun notifySuccess(obj: Map<String, Any>) {}
            override fun notifyFailure(msg: String) { failures.add(msg) }
            override fun hostActivity() = activity
        }
        // An unauthorized answer and a plain error both go to notifyFailure with their message, in
        // the order of the calls.
        subscriber.notifyUnauthorized("twitter", "signed out")
        subscriber.onError("refused")
        assertEquals(listOf("signed out", "refused"), failures)
    }
}
