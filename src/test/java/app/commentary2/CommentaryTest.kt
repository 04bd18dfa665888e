/*
 * Checks the header CommentaryItemMapper builds for an item flipped by several users. It also
 * checks CommentaryLauncher opening comments either as CommentsActivity or, once a preference is
 * set, as a bottom sheet.
 */
package app.commentary2

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.cache.TestApp
import app.di.DeepLinkSource
import commentary.CommentaryComposeBottomSheet
import dagger.hilt.EntryPoints
import flipboard.activities.CommentsActivity
import flipboard.activities.FlipboardActivity
import flipboard.app.AppRunner
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.service.AppPreferences
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The comment header built from a feed item, and opening an item's comments by the flag. */
@RunWith(AppRunner::class)
class CommentaryTest {
    private val section = Section(TocSection().apply { remoteid = "flipboard/magazine%2Fm1"; title = "Rivers" })
    private val item = FeedItem("post").apply {
        id = "i1"; socialId = "s1"; itemActivityId = "a1"; title = "<b>Bike lanes</b>"; sourceDomain = "news.example"
        // Seconds since the epoch, two hours ago.
        dateCreated = System.currentTimeMillis() / 1000 - 7200
        refersTo = FeedItem("post").apply { plainText = "original text" }
        // Three referrers: the first and third come from the same user, so only two users are
        // distinct, and none has a caption yet.
        referredByItems = listOf(
            referrer("ann", "Ann", "Ann's mag"), referrer("bo", "Bo", "Bo's mag"), referrer("ann", "Ann", "Ann's other mag")
        )
    }

    private fun referrer(user: String, name: String, magazine: String) = FeedItem("status").apply {
        isAttributionAdd = true; authorUsername = user; authorDisplayName = name
        magazineSectionLink = FeedSectionLink().apply { title = magazine }
    }

    @Test
    fun headerTakesTheLastDistinctFlipperWhenTheLastHasNoCaption() {
        // With no caption on the last referrer, the header takes the second referrer and its
        // magazine rather than the last. The comment text comes from refersTo, the title loses its
        // HTML tags, and the id is the item's socialId.
        val header = CommentaryItemMapper.toCommentaryItem(RuntimeEnvironment.getApplication(), item, section)
        assertEquals("Bo", header.authorComment?.displayName)
        assertEquals("Bo's mag", header.magazineSocialSection)
        assertEquals("original text", header.commentText)
        assertEquals("Bike lanes", header.magazineTitle)
        assertEquals("s1", header.id)
        // The date line starts with the source domain and a bullet separator.
        assertTrue(header.prettyDate!!.startsWith("news.example • "))

        item.referredByItems!!.last().plainText = "worth a read"
        // Once the last referrer has a caption, its own magazine is used.
        assertEquals("Ann's other mag", CommentaryItemMapper.toCommentaryItem(RuntimeEnvironment.getApplication(), item, section).magazineSocialSection)
    }

    @Test
    fun commentsOpenInTheirScreenOrInTheSheetByTheFlag() {
        // Sets up the app state before the activity is built.
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        CommentaryLauncher.openCommentary(activity, section, item, "feed", false, null)
        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, started.component?.className)
        // This extra carries the item's id, while the header above uses its socialId.
        assertEquals("i1", started.getStringExtra(CommentsActivity.EXTRA_ITEM_ID))

        // commit writes at once, so the next call already sees the flag.
        AppPreferences.getPreferences().edit().putBoolean("pref_key_enable_venetia_comments_drawer", true).commit()
        CommentaryLauncher.openCommentary(activity, section, item, "feed", false, null)
        // Lets the fragment transaction run before the sheet is looked up by tag.
        ShadowLooper.idleMainLooper()
        assertTrue((activity as FragmentActivity).supportFragmentManager.findFragmentByTag("commentaryBottomSheet") is CommentaryComposeBottomSheet)
        val repository = EntryPoints.get(activity.applicationContext, DeepLinkSource::class.java).commentaryRepository()
        // After the sheet opens, the repository's current user id equals the item's socialId.
        assertEquals("s1", repository.currentUser?.id)
    }
}
