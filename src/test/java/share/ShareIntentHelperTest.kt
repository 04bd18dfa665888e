/*
 * Robolectric tests of ShareIntentHelper.share, run after TestApp.start. The first test registers
 * a fake ACTION_SEND target in the shadow package manager and shares a feed item. It then checks
 * the started intent, the item's shared flag and the single usage event recorded. The second test
 * checks that an item without a source URL makes the stream fail with IllegalArgumentException and
 * that no activity is started.
 */
package share

import flipboard.app.AppRunner
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import app.cache.TestApp
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class ShareIntentHelperTest {
    @Test
    fun pickedAppGetsTheItemsAddressAndTheShareIsCounted() {
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val item = FeedItem().apply { id = "i1"; title = "Rivers"; sourceURL = "https://news.example/rivers" }
        // An explicit component makes the picked app's package checkable on the started intent.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").setComponent(ComponentName("com.mail.example", "com.mail.example.Compose"))
        // The picked app is installed.
        shadowOf(activity.packageManager).run {
            addActivityIfNotPresent(intent.component!!)
            // The DEFAULT category is required for an activity to match intents that are started
            // implicitly, so the filter includes it.
            addIntentFilterForActivity(intent.component!!, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }

        // Exactly one emitted value is expected from the returned stream.
        ShareIntentHelper.share(activity, null, item, intent, "feed", false, null).test().assertValueCount(1)

        val started = shadowOf(activity).nextStartedActivity
        // The item's sourceURL becomes EXTRA_TEXT, and its title becomes EXTRA_SUBJECT.
        assertEquals("https://news.example/rivers", started.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Rivers", started.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("com.mail.example", started.component!!.packageName)
        assertTrue(item.isShared)
        // single() fails unless exactly one usage event was recorded, so any extra event breaks
        // this test.
        val event = TestApp.usageEvents().single()
        assertEquals("share", event.getString("event_action"))
        // target_id carries the package of the chosen component.
        assertEquals("com.mail.example", event.getJSONObject("event_data").getString("target_id"))
    }

    @Test
    fun itemWithoutAddressIsNotShared() {
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        // The error must arrive through the stream, where assertError can see it, rather than as a
        // thrown exception.
        ShareIntentHelper.share(activity, null, FeedItem(), Intent(Intent.ACTION_SEND), "feed", false, null)
            .test().assertError(IllegalArgumentException::class.java)
        // A null next intent means that nothing was launched.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
