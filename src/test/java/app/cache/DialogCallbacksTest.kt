/*
 * Drives MessageDialog with three callbacks. ButtonClickCallback maps a list tap to the listener
 * at that position, RemoveSectionLinkCallback removes a user's section on confirm, and
 * DismissSubscriptionCallback starts its request on confirm. The first two tests show the dialog
 * in a set-up FlipboardActivity, and the last calls onPositive directly.
 */
package app.cache

import flipboard.app.AppRunner
import android.content.DialogInterface
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.dialog.MessageDialog
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedSectionLink
import flipboard.model.FlapObjectResult
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(AppRunner::class)
class DialogCallbacksTest {
    private fun activity(): FlipboardActivity {
        TestApp.start()
        return Robolectric.buildActivity(FlipboardActivity::class.java).setup().get().also { it.setTheme(res.R.style.AppTheme) }
    }

    @Test
    fun listItemTapRunsTheListenerAtThatPosition() {
        val activity = activity()
        val picked = ArrayList<Int>()
        val listeners = arrayListOf(DialogInterface.OnClickListener { _, which -> picked.add(10 + which) },
            DialogInterface.OnClickListener { _, which -> picked.add(20 + which) })
        val dialog = MessageDialog()
        dialog.setItems(arrayOf("Share", "Copy"))
        dialog.setCallback(ButtonClickCallback(listeners))
        dialog.show(activity, "choose")
        // Showing the dialog commits a fragment transaction. Running that transaction and idling
        // the main looper makes the AlertDialog exist before its list or buttons are read.
        activity.supportFragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()

        val list: ListView = (dialog.dialog as AlertDialog).listView
        // Tapping position 1 picks the second listener, which adds 20 + which, so the expected 21
        // shows that which is the tapped position, 1.
        list.performItemClick(list.getChildAt(1), 1, 1)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(21), picked)
    }

    @Test
    fun confirmingRemovesTheSectionLink() {
        val activity = activity()
        val user = FlipboardManager.instance.user
        // Creates the section that confirming must remove; the link only carries the same remote
        // id.
        user.findOrCreateSection("user/7", null, "Sam", null, null, true)
        val link = FeedSectionLink().apply { remoteid = "user/7" }

        val dialog = MessageDialog()
        dialog.setPositiveButtonRes(android.R.string.ok)
        dialog.setCallback(RemoveSectionLinkCallback(link))
        dialog.show(activity, "remove")
        activity.supportFragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertNull(user.findSection("user/7"))
        assertEquals(listOf(link), user.removedSectionLinks)
    }

    @Test
    fun confirmingStartsThePreparedRequest() {
        var sent = 0
        // fromCallable runs only when subscribed, so a count of 1 right after onPositive returns
        // shows it subscribed to the request.
        val request = Observable.fromCallable { sent++; FlapObjectResult() }
        DismissSubscriptionCallback(request).onPositive(MessageDialog())
        assertTrue(sent == 1)
    }
}
