/*
 * Drives the section screen under Robolectric against the local API server that the rule starts,
 * covering paging, the topic header, error retry, storyboard covers, pull-to-refresh, taps, mutes,
 * hides, likes and magazine invites. Each test builds a SectionActivity from an intent and acts on
 * its views. It then polls with runUntil until the shown item ids, the views or the server's
 * recorded state reach the expected point, and only then asserts. The helpers build on each other:
 * open waits for a finished first load, row turns an item id into its bound row view, and bar
 * reads the action bar out of that row. Tests that need an account call signUp first; it blocks
 * until the current user's uid changes.
 */
package presenters

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.topicheader.TopicHeaderView
import flipboard.gui.InviteCardView
import androidx.recyclerview.widget.RecyclerView
import app.cache.SignInApi
import flipboard.activities.DetailActivity
import flipboard.activities.MuteActivity
import flipboard.activities.SectionActivity
import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.holdRequests
import flipboard.app.runUntil
import flipboard.app.tapMenu
import flipboard.gui.section.ItemActionBar
import flipboard.gui.section.item.StoryTileView
import flipboard.gui.section.item.StoryboardCoverItemView
import flipboard.service.FlapConfig
import flipboard.service.FlipboardManager
import flip.urlpicker.FlipComposeDialog
import flipboard.activities.TvVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings2.SettingsTestSupport.openFromHomeSettings

/** A section's feed, opened from the table of contents, against the API server's stand-in. */
@RunWith(AppRunner::class)
class SectionFeedTest {
    @get:Rule
    val stand = ApiServerRule()
    private val server get() = stand.server

    /**
     * Defaults to the news topic. setup() drives the activity to resumed, and the wait that
     * follows lasts until at least one item is shown and the section has stopped fetching, so
     * every caller starts on a loaded, idle feed.
     */
    private fun open(id: String = NEWS): SectionActivity {
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), id, "toc", null, null, false, null)
        return Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get().also { activity ->
            runUntil { shown(activity).isNotEmpty() && !activity.currentSection().isFetching }
        }
    }

    /**
     * currentItems() can be null before the first load; orEmpty turns that into an empty list, so
     * polling code sees "nothing shown" rather than a crash.
     */
    private fun shown(activity: SectionActivity) = activity.currentItems().orEmpty().map { it.id }

    /**
     * The first RecyclerView that descendants yields from the decor view is taken to be the feed
     * list.
     */
    private fun list(activity: SectionActivity) = descendants(activity.window.decorView).filterIsInstance<RecyclerView>().first()

    /** The row (story tile, then action bar) of item [id], scrolled into sight. */
    private fun row(activity: SectionActivity, id: String): ViewGroup {
        val list = list(activity)
        // The id must already be among the loaded items; otherwise indexOf gives -1 and no view
        // holder can be found for it.
        val position = shown(activity).indexOf(id)
        list.scrollToPosition(position)
        // scrollToPosition only requests a scroll, and the holder exists only after a layout pass,
        // so the code waits for it before reading it.
        runUntil { list.findViewHolderForAdapterPosition(position) != null }
        // The cast relies on each feed row being a ViewGroup whose child 0 is the item view and
        // whose child 1 is the action bar.
        return list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
    }

    private fun bar(activity: SectionActivity, id: String) = row(activity, id).getChildAt(1) as ItemActionBar

    /** Signs up (and so in) through the app's sign-in code. */
    private fun signUp(email: String) {
        // The uid is captured before the call, because completion is judged only by it changing.
        // Both listener callbacks ignore their outcome, and every account gets the same fixed
        // password.
        val before = FlipboardManager.instance.user.uid
        SignInApi.signUpWithCredentials(email, "secret123", null, true, object : SignInApi.SignInListener {
            override fun onSuccess(method: SignInApi.SignInMethod, signIn: Boolean, credential: SignInApi.UserCredential?) = Unit
            override fun onError(message: String?, credential: SignInApi.UserCredential?) = Unit
        })
        runUntil { FlipboardManager.instance.user.uid != before }
    }

    /**
     * Reads the news feed's first page of 20 straight from the API client, blocking, so the
     * assertions check what the server now returns rather than what the screen shows. items!!
     * assumes the response carries an item list.
     */
    private fun feedIds() = FlipboardManager.instance.flapClient.api.sectionFeed(NEWS, null, 20, false).blockingFirst().items!!.map { it.id }

    @Test
    fun scrollingToTheEndFetchesTheNextPage() {
        val activity = open()
        val views = descendants(activity.window.decorView)
        assertTrue(views.any { it is StoryTileView } && views.any { it is ItemActionBar })
        // news-20 is not on the first page, so it can only appear after another page has been
        // fetched.
        assertFalse("news-20" in shown(activity))
        val list = list(activity)
        // The scroll sits inside the polled block, so each poll scrolls again to the current last
        // position of a list that may have grown, until the page holding news-20 arrives.
        runUntil {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            "news-20" in shown(activity)
        }
        assertTrue("news-20" in shown(activity))
    }

    @Test
    fun aTopicOpenedByItsIdAloneHasItsHeaderWithSubsections() {
        val activity = open()
        // single() fails unless exactly one topic header is in the view tree.
        val header = descendants(activity.window.decorView).filterIsInstance<TopicHeaderView>().single()
        assertEquals("News", activity.currentSection().title)
        // A topic: its header offers following, or inviting in its place where the loaded config turns invites on.
        assertTrue(listOf(app.R.id.topic_header_follow_button, app.R.id.topic_header_invite_button).any { header.findViewById<View>(it).isShown })
        // Only a visible TextView whose text is exactly "Portland" among the header's subsection
        // views is taken.
        val portland = descendants(header).filterIsInstance<TextView>().first { it.text.toString() == "Portland" && it.isShown }
        portland.performClick()
        // The tap starts another activity; the shadow hands back its intent, whose section id
        // extra is the subsection's encoded id.
        assertEquals("flipboard/local%2Fportland", shadowOf(activity).nextStartedActivity.getStringExtra("extra_section_id"))
    }

    @Test
    fun aFeedThatFailsSaysSoAndItsRetryLoadsIt() {
        // The app is pointed at an address its first fetch is expected not to reach, so the screen
        // goes into its error state.
        FlapConfig.setBaseUrl("http://127.0.0.1:1")
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), NEWS, "toc", null, null, false, null)
        // Unlike open(), this does not wait for items, since the first load is meant to fail.
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        // Returns null until a visible "Try again" button is in the tree, so it serves both as the
        // wait condition and as the way to get the button.
        fun retry() = descendants(activity.window.decorView).filterIsInstance<Button>().firstOrNull { it.text.toString() == "Try again" && it.isShown }
        runUntil { retry() != null }
        // The app is pointed back at the test server before the tap, so the retried fetch succeeds
        // and news-1 loads.
        server.pointAppAt()
        retry()!!.performClick()
        runUntil { "news-1" in shown(activity) }
        assertTrue("news-1" in shown(activity))
    }

    @Test
    fun aStoryboardShowsAsItsCoverWhosePublisherOpensTheAuthor() {
        val activity = open("flipboard/topic%2Ftechnology")
        // In this topic the row's child 0 is a storyboard cover rather than a story tile; the cast
        // fails if the row holds anything else.
        val cover = row(activity, "tech-story").getChildAt(0) as StoryboardCoverItemView
        assertEquals("The week in batteries", cover.findViewById<TextView>(ql.Id.storyboard_carousel_cover_item_title).text.toString())
        cover.findViewById<View>(ql.Id.storyboard_carousel_cover_publisher_name).performClick()
        // Tapping the publisher name opens the author's section, identified by the encoded author
        // id in the intent extra.
        assertEquals("flipboard/author%2Fchris-park", shadowOf(activity).nextStartedActivity.getStringExtra("extra_section_id"))
    }

    @Test
    fun aPullDownAtTheTopRefetches() {
        val activity = open()
        // The feed-request count is taken after the initial load, so the assertion counts only
        // fetches that the gesture causes.
        val fetches = server.requests().count { it.endsWith("sections/feed") }
        val list = list(activity)
        // One timestamp serves as both down time and event time for all three events, so they form
        // a single gesture.
        val time = SystemClock.uptimeMillis()
        // Down at y=10, move to y=300, up at y=300, all at x=50: a 290-pixel drag downward that
        // starts near the top of the list, which is what a pull-down is.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50f, y, 0))
        }
        runUntil { server.requests().count { it.endsWith("sections/feed") } > fetches }
        assertTrue(server.requests().count { it.endsWith("sections/feed") } > fetches)
    }

    @Test
    fun aPostOpensItsDetailAndAVideoItsPlayer() {
        val activity = open()
        row(activity, "news-1").getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        // Building DetailActivity from the captured intent and checking that it is not finishing
        // shows that the intent carries enough for the detail screen to stay open.
        assertFalse(Robolectric.buildActivity(DetailActivity::class.java, detail).setup().get().isFinishing)
        // news-8 is a video item, so tapping its tile opens the video player instead of the detail
        // screen.
        row(activity, "news-8").getChildAt(0).performClick()
        assertEquals(TvVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aSharedLinksSectionNotYetLoadedOpensItsPreselectedItemInItsPlace() {
        // The feed's answer comes once the screen has heard the fetch start (as on a slow network).
        val answer = holdRequests(server) { "singleurl" in it.requestURI.rawQuery.orEmpty() }
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), SHARED_LINK, "toc", null, null, false, null)
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        // Idling the main looper runs the queued work, so the screen has started its fetch and
        // reacted to it before countDown releases the held answer.
        shadowOf(Looper.getMainLooper()).idle()
        answer.countDown()
        // Once the answer arrives, the screen finishes itself after starting DetailActivity for
        // the preselected item.
        runUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(DetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theOverflowMutesTheAuthorOnTheOpenFeedAndTheServerUntilSettingsUnmuteIt() {
        signUp("mo@example.org")
        // The server's user state is looked up by uid, so the uid is captured after sign-up.
        val uid = FlipboardManager.instance.user.uid
        val activity = open()
        // The row's "more" button opens the overflow menu, and tapMenu then picks an entry by its
        // title text.
        bar(activity, "news-2").findViewById<View>(res.Id.item_action_bar_more_button).performClick()
        tapMenu("Mute Sam Ortiz")
        runUntil { "news-2" !in shown(activity) }
        assertFalse("news-2" in shown(activity))
        // orEmpty treats a user with no stored state as not muted; the check looks for the
        // author's encoded id in the server's state for this uid.
        fun mutedOnServer() = server.userState(uid).orEmpty().contains("author%2Fsam-ortiz")
        runUntil(::mutedOnServer)
        assertTrue(mutedOnServer())

        // After a new start, Settings → Muted authors lists the author; its unmute reaches the server.
        FlipboardManager.instance.initialize()
        val screen = openFromHomeSettings("Muted authors", MuteActivity::class.java)
        // The mute list's name views are matched by id, and the assertion demands exactly one
        // name.
        val names = descendants(screen.get().window.decorView).filter { it.id == ql.Id.mute_list_item_name }
        assertEquals(listOf("Sam Ortiz"), names.map { (it as TextView).text.toString() })
        descendants(screen.get().window.decorView).first { it.id == ql.Id.mute_list_item_mute }.performClick()
        // The unmute is applied when the mute screen closes, so finish() is what lets the change
        // reach the server.
        screen.get().finish()
        runUntil { !mutedOnServer() }
        assertFalse(mutedOnServer())
    }

    @Test
    fun aHiddenItemLeavesAndItsUndoBringsItBackAlsoAfterSigningInFromALike() {
        val activity = open()
        // Signed out, a like asks for a sign-in; the user signs in from there.
        bar(activity, "news-1").findViewById<View>(res.Id.item_action_bar_like_button).performClick()
        // A signed-out like does not count; it starts the login screen for a result, which the
        // shadow records.
        assertEquals(flipboard.activities.AccountLoginActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
        // The sign-in is completed through the sign-in code directly rather than through the login
        // screen that was just started.
        signUp("hi@example.org")
        bar(activity, "news-3").findViewById<View>(res.Id.item_action_bar_more_button).performClick()
        tapMenu("Hide this story")
        // The wait lasts until the item has left both the open feed and the server's first page,
        // since hiding is checked in both places.
        runUntil { "news-3" !in shown(activity) && "news-3" !in feedIds() }
        assertFalse("news-3" in feedIds())

        // The Undo button is the first Button with that text anywhere in the tree.
        descendants(activity.window.decorView).filterIsInstance<Button>().first { it.text.toString() == "Undo" }.performClick()
        runUntil { "news-3" in shown(activity) && "news-3" in feedIds() }
        assertTrue("news-3" in shown(activity) && "news-3" in feedIds())
    }

    @Test
    fun aSignedInUsersLikeShowsItsCountAndFlipOpensTheComposeDialog() {
        signUp("jo@example.org")
        val activity = open()
        val bar = bar(activity, "news-1")
        bar.findViewById<View>(res.Id.item_action_bar_like_button).performClick()
        val socialText = bar.findViewById<android.widget.TextView>(res.Id.item_action_bar_social_text)
        // One like from this user turns the item's social text into "1 like"; the next line also
        // checks that the text is visible.
        runUntil { socialText.text.toString() == "1 like" }
        assertEquals("1 like" to View.VISIBLE, socialText.text.toString() to socialText.visibility)
        // The like feedback is the stand-in's user comm, shown as a snackbar.
        runUntil { descendants(activity.window.decorView).any { (it as? TextView)?.text?.toString() == "Enjoyed a story by Dana Reed? Follow for more." } }
        assertTrue(descendants(activity.window.decorView).any { (it as? TextView)?.text?.toString() == "Enjoyed a story by Dana Reed? Follow for more." })
        // Its Follow follows the author on the server.
        descendants(activity.window.decorView).first { (it as? Button)?.text?.toString() == "Follow" && it.isShown }.performClick()
        // Lists the remote ids of everything the signed-in user follows, read from the server.
        fun followed() = FlipboardManager.instance.flapClient.api.getFollows().blockingFirst().results.map { it.remoteid }
        runUntil { "flipboard/author%2Fdana-reed" in followed() }
        assertTrue("flipboard/author%2Fdana-reed" in followed())

        bar.findViewById<View>(res.Id.item_action_bar_flip_button).performClick()
        // The dialog is found by its fragment tag; the wait is needed because fragment
        // transactions are not applied at once.
        runUntil { activity.supportFragmentManager.findFragmentByTag("FlipDialog") != null }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("FlipDialog") is FlipComposeDialog)
    }

    @Test
    fun anInviteShowsItsCardAndYesMakesTheUserAContributor() {
        signUp("ann@example.org")
        // The first account creates a public magazine named "Bikes"; the second sign-up then
        // switches the current user, so the magazine is opened by someone other than its creator.
        val magazine = FlipboardManager.instance.flapClient.api.galleNex("Bikes", null, "public").blockingFirst().getMagazine()!!
        signUp("jo@example.org")
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), magazine.remoteid!!, "toc", null, null, false, null)
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        // Returns null until a visible "Yes" text appears inside an invite card.
        fun yes() = descendants(activity.window.decorView).filterIsInstance<InviteCardView>().flatMap { descendants(it) }
            .filterIsInstance<TextView>().firstOrNull { it.text.toString() == "Yes" && it.isShown }
        runUntil { yes() != null }
        assertEquals("Bikes", descendants(activity.window.decorView).filterIsInstance<InviteCardView>().single().findViewById<TextView>(ql.Id.invite_card_title).text.toString())

        yes()!!.performClick()
        // Reads the invite in the magazine feed's metadata for the current user; after accepting,
        // the feed carries no invite, so the value is null.
        fun invited() = FlipboardManager.instance.flapClient.api.sectionFeed(magazine.remoteid!!, null, null, false).blockingFirst().meta?.invite
        runUntil { invited() == null }
        assertEquals(null, invited())
    }

    private companion object {
        /**
         * Section ids are kept URL-encoded, as the intents and the API take them. NEWS is the
         * default for open() and feedIds().
         */
        const val NEWS = "flipboard/topic%2Fnews"
        /**
         * Its "singleurl" part is what the request filter used in the shared-link test matches.
         */
        const val SHARED_LINK = "flipboard/singleurl%2Fhttps%3A%2F%2Fnews.example.org%2F2024%2Fbike-lanes"
    }
}
