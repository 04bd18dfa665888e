/*
 * Drives the support chat end to end under Robolectric. Each test starts its own ChatServer,
 * points the app at it, and reaches the chat through the Settings screen's Help entry. It then
 * acts as the user on the chat fragment's views, and as the support side with form posts to the
 * server's support route. The screen learns of support-side changes only on its next fetch, so
 * tests advance the main looper by the presenter's poll interval and then wait on a condition.
 * Assertions read the server's stored messages and state, the conversation model and the views,
 * all through the `root` that openHelp sets.
 */
package conversation.ui

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.cache.FeedbackHelper
import app.chat.Author2
import app.chat.FaqSuggestionMessage
import app.chat.Message
import app.chat.MessageStatus
import app.chat.UserTextMessage
import app.conversation.Conversation
import flipboard.activities.GenericFragmentActivity
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.holdRequests
import flipboard.app.runUntil
import flipboard.service.FlipboardManager
import host.ConversationActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import presenter.ConversationPresenter
import server.ChatServer
import settings2.SettingsTestSupport
import util.SdkProvider
import java.io.File
import java.time.Duration

/** The support chat, opened as a user does: Settings → Help, against the chat server stand-in. */
@RunWith(AppRunner::class)
class ConversationFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, and tearDown
     * stops it.
     */
    private val server = ChatServer.start().also { it.pointAppAt(context) }
    /**
     * Set by openHelp. Until then idle skips the layout, and v throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var root: View

    @After
    fun tearDown() = server.stop()

    /** Settings → Help; the conversation it shows. */
    private fun openHelp(): Conversation {
        // The value is discarded. The line only makes sure the FlipboardManager instance has been
        // obtained before the settings activity is built.
        FlipboardManager.instance
        val intent = GenericFragmentActivity.newIntent(context, "Settings", GenericFragmentActivity.FRAGMENT_SETTINGS, "home")
        val settings = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        // Under Robolectric the click does not launch the chat activity. It only records the
        // intent, which the next line takes from the settings activity's shadow and builds by
        // hand.
        SettingsTestSupport.entry(SettingsTestSupport.screenOf(settings), "Help").performClick()
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        idle()
        // The chat fragment sits in the activity's content container. Its view becomes the root
        // that v and idle work on.
        root = chat.supportFragmentManager.findFragmentById(android.R.id.content)!!.requireView()
        // Tests keep this object and poll its messages and preIssueId, rather than reading them
        // from the screen.
        return SdkProvider.getCore().conversationManager.conversation(null)
    }

    /** Runs the main thread's queue and lays the screen out. */
    private fun idle() {
        // Runs every task now due on the main looper, including those the click handlers posted.
        shadowOf(Looper.getMainLooper()).idle()
        // Before openHelp sets root there is nothing to lay out, so only the queue is run.
        if (!::root.isInitialized) return
        // The test host never draws, so the screen is measured and laid out by hand at 1080 ×
        // 1600. Without this pass the RecyclerView would bind no item views, and lookups and
        // clicks on them would find nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1600)
    }

    /**
     * A missing id fails right here with a NullPointerException, rather than later in an
     * assertion.
     */
    private fun <T : View> v(id: Int): T = root.findViewById(id)!!

    /**
     * Passes only when the count is exactly count and every message is a UserTextMessage marked
     * SENT. For any other message type the as? cast yields null, which never equals SENT, so the
     * wait goes on.
     */
    private fun sent(conversation: Conversation, count: Int) = runUntil {
        conversation.messages.size == count && conversation.messages.all { (it as? UserTextMessage)?.status == MessageStatus.SENT }
    }

    /**
     * The smart intent is tapped first and the typed reply second. The server must store both in
     * that order, and the screen must then hide the intents and list two items.
     */
    @Test
    fun aSmartIntentAndATypedReplyGoToTheServerAndShowAsSent() {
        val conversation = openHelp()
        (v<ViewGroup>(R.id.chat_smart_intents).getChildAt(0) as TextView).performClick()
        // Waiting for SENT before typing keeps the two sends in a fixed order on the server.
        sent(conversation, 1)
        v<EditText>(R.id.chat_reply_input).setText("My feed is empty")
        v<View>(R.id.chat_reply_send).performClick()
        sent(conversation, 2)

        // The server keys stored messages by the conversation's preIssueId. The !! requires it to
        // be set once the first message is sent.
        val stored = server.messages(conversation.preIssueId!!)
        assertEquals(listOf("si", "txt"), stored.map { it["type"] })
        assertEquals(listOf("My feed", "My feed is empty"), stored.map { it["body"] })
        assertEquals(listOf(MessageStatus.SENT, MessageStatus.SENT), conversation.messages.map { (it as UserTextMessage).status })
        assertEquals(View.GONE, v<View>(R.id.chat_smart_intents).visibility)
        assertEquals(2, v<RecyclerView>(R.id.chat_message_list).adapter!!.itemCount)
    }

    @Test
    fun anEmptyReplyIsRefused() {
        val conversation = openHelp()
        v<View>(R.id.chat_reply_send).performClick()
        // Lets the click's work run before the input's error text is read.
        idle()
        assertEquals(context.getString(R.string.chat_reply_empty), v<EditText>(R.id.chat_reply_input).error.toString())
        assertEquals(0, conversation.messages.size)
    }

    /** Settings → Help and a smart intent sent: the conversation, a pre-issue on the server. */
    private fun startConversation(): Conversation {
        val conversation = openHelp()
        (v<ViewGroup>(R.id.chat_smart_intents).getChildAt(0) as TextView).performClick()
        // Returning only after SENT means the server has stored the first message before a caller
        // posts to its support route.
        sent(conversation, 1)
        return conversation
    }

    /** The support side acts on [conversationId] through the stand-in's support route, as another person would. */
    private fun support(conversationId: String, action: String, vararg fields: Pair<String, String>) {
        // Each pair becomes one form field. With no fields the body is an empty form, and the
        // request is still a POST.
        val form = FormBody.Builder().apply { fields.forEach { (name, value) -> add(name, value) } }.build()
        // execute blocks the test thread until the server answers. The response is closed unread
        // so its connection is released.
        OkHttpClient().newCall(Request.Builder().url("${server.baseUrl}/support/$conversationId/$action").post(form).build()).execute().close()
    }

    /** The open screen's next fetch of its conversation, until [condition] holds. */
    private fun fetched(condition: () -> Boolean) {
        // Moving the main looper's clock one poll interval forward makes any fetch scheduled
        // within that interval run. runUntil then waits for its result, and idle lays out what
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConversationPresenter.POLL_INTERVAL_MS))
        runUntil(condition)
        idle()
    }

    /**
     * The support side takes up the issue and asks the resolution question twice. The user answers
     * no the first time and yes the second.
     */
    @Test
    fun theResolutionQuestionAnsweredNoThenYesResolvesTheIssue() {
        val preIssueId = startConversation().preIssueId!!
        support(preIssueId, "take_up")
        for (button in listOf(R.id.chat_resolution_no, R.id.chat_resolution_yes)) {
            // Each pass posts a fresh question with expires_in 60 and waits for the screen to show
            // its panel before the answer is clicked.
            support(preIssueId, "resolution", "expires_in" to "60")
            fetched { v<View>(R.id.chat_resolution_panel).visibility == View.VISIBLE }
            v<View>(button).performClick()
            // Each answer adds one stored message. After no the server holds the smart intent plus
            // the no (2); after yes it holds one more (3).
            runUntil { server.messages(preIssueId).size == (if (button == R.id.chat_resolution_no) 2 else 3) }
            idle()
        }

        // The take-up and the questions add no entries here; the three entries are the user's, in
        // the order sent.
        assertEquals(listOf("si", "ncr", "ca"), server.messages(preIssueId).map { it["type"] })
        assertEquals("resolved", server.state(preIssueId))
        assertEquals(context.getString(R.string.chat_footer_resolved), v<TextView>(R.id.chat_footer).text.toString())
    }

    /**
     * A fetch is held back while the user answers no, and released afterwards. The panel must stay
     * hidden even though that fetch began while the question was still open.
     */
    @Test
    fun aNoAnsweredWhileAFetchIsHeldBackIsNotAskedAgain() {
        val preIssueId = startConversation().preIssueId!!
        support(preIssueId, "take_up")
        support(preIssueId, "resolution", "expires_in" to "60")
        fetched { v<View>(R.id.chat_resolution_panel).visibility == View.VISIBLE }
        // The predicate picks GET requests to hold. slow is counted down later to let them go on.
        val slow = holdRequests(server) { it.requestMethod == "GET" }
        // Makes the next poll fall due while GETs are held, so its fetch is still pending when no
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConversationPresenter.POLL_INTERVAL_MS))
        v<View>(R.id.chat_resolution_no).performClick()
        // Releasing the held fetch only after the click makes its answer arrive after the no.
        slow.countDown()
        runUntil { server.messages(preIssueId).size == 2 }
        idle()

        assertEquals(View.GONE, v<View>(R.id.chat_resolution_panel).visibility)
    }

    @Test
    fun aSuggestedFaqIsMarkedRead() {
        val conversation = startConversation()
        val preIssueId = conversation.preIssueId!!
        support(preIssueId, "take_up")
        // The faqs field carries a JSON array as plain form text.
        support(preIssueId, "faqs", "title" to "These may help",
            "faqs" to """[{"title": "Reset your feed", "body": "Open settings", "url": "https://help.example/reset"}]""")
        // The suggestion arrives as the conversation's second message, after the next fetch.
        fetched { conversation.messages.size == 2 }

        descendants(root).first { it is TextView && it.text.toString() == "Reset your feed" }.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The read is reported in the background, so the test waits for the server to record it.
        runUntil { server.faqReads().isNotEmpty() }

        // The suggestion is the last stored message. The one recorded read must carry its id, the
        // FAQ url as faq_publish_id and the core user's id.
        val id = server.messages(preIssueId).last()["id"]
        assertEquals(listOf(mapOf("message_id" to id, "faq_publish_id" to "https://help.example/reset", "user_id" to SdkProvider.getCore().user.id)), server.faqReads())
        // The message's unread flag can change after the server has recorded the read, so it is
        // awaited as well.
        runUntil { !(conversation.messages.last() as FaqSuggestionMessage).isUnread }
        assertEquals(false, (conversation.messages.last() as FaqSuggestionMessage).isUnread)
    }

    @Test
    fun anIssueTheSupportSideArchivesShowsClosed() {
        val preIssueId = startConversation().preIssueId!!
        support(preIssueId, "take_up")
        support(preIssueId, "archive")
        // The screen learns of the archive only through a fetch, so the footer is awaited after
        // one.
        fetched { v<View>(R.id.chat_footer).visibility == View.VISIBLE }

        assertEquals(context.getString(R.string.chat_footer_archived), v<TextView>(R.id.chat_footer).text.toString())
        assertEquals(View.GONE, v<View>(R.id.chat_reply_box).visibility)
    }

    /**
     * After the archive, the first option starts a new conversation on the same screen. Its typed
     * reply and the later FAQ suggestion for it must reach that screen.
     */
    @Test
    fun aNewConversationStartedOnTheScreenHearsTheSupportSide() {
        val preIssueId = startConversation().preIssueId!!
        support(preIssueId, "take_up")
        support(preIssueId, "archive")
        fetched { v<View>(R.id.chat_options).visibility == View.VISIBLE }
        (v<ViewGroup>(R.id.chat_options).getChildAt(0) as TextView).performClick()
        // After the option click, the manager's lookup with null yields the new conversation,
        // whose own preIssueId the support side then posts to.
        val next = SdkProvider.getCore().conversationManager.conversation(null)
        v<EditText>(R.id.chat_reply_input).setText("Still no feed")
        v<View>(R.id.chat_reply_send).performClick()
        sent(next, 1)
        support(next.preIssueId!!, "faqs", "title" to "These may help", "faqs" to """[{"title": "Reset your feed", "body": "Open settings", "url": "https://help.example/reset"}]""")
        // A second message in next shows that the screen now fetches the new conversation.
        fetched { next.messages.size == 2 }

        assertEquals(true, descendants(root).any { it is TextView && it.text.toString() == "Reset your feed" })
    }

    @Test
    fun aReplyToAnArchivedIssueShowsNotSent() {
        val conversation = startConversation()
        support(conversation.preIssueId!!, "take_up")
        support(conversation.preIssueId!!, "archive")
        // The screen has not fetched the conversation since: the reply goes out and is refused.
        v<EditText>(R.id.chat_reply_input).setText("Still there?")
        v<View>(R.id.chat_reply_send).performClick()
        // The reply ends as UNSENT_NOT_RETRYABLE, the status the screen labels with
        // chat_status_failed.
        runUntil { (conversation.messages.last() as UserTextMessage).status == MessageStatus.UNSENT_NOT_RETRYABLE }
        idle()

        // The server still holds only the smart intent message, so the refused reply was not
        // stored.
        assertEquals(1, server.messages(conversation.preIssueId!!).size)
        assertEquals(true, descendants(root).any { it is TextView && it.text.toString() == context.getString(R.string.chat_status_failed) })
    }

    @Test
    fun theHeaderAndTheSupportSidesAvatarAreDownloaded() {
        // The images are put on the server before the screen opens. The avatar uses the same name,
        // bot, that the message's author is built with below.
        server.putImage("header.png", byteArrayOf(1, 2))
        server.putImage("bot", byteArrayOf(3))
        val conversation = openHelp()
        val message = FaqSuggestionMessage("m-1", "c-1", "These may help", 1L, Author2("bot", "Support bot", Author2.Role.BOT, ""), emptyList(), "list-1")
        // The message is added straight through the manager, not fetched, and this starts the
        // avatar download that the next line awaits.
        SdkProvider.getCore().conversationManager.addMessage(conversation, message)
        runUntil { message.avatarImageDownloadState == Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOADED }

        // The header's local path comes from the core's UI config. Both files are compared byte
        // for byte with what the server held.
        assertArrayEquals(byteArrayOf(1, 2), File(SdkProvider.getCore().uiConfig.headerImageLocalPath).readBytes())
        assertArrayEquals(byteArrayOf(3), File(message.author.localAvatarPath).readBytes())
    }

    @Test
    fun anAvatarWhoseAddressIsNoURLEndsFailed() {
        // The base URL is set before Help opens. The avatar download must then end in the FAILED
        // state, which runUntil awaits.
        app.platform.Platform.setBaseUrl(context, "chat.invalid")
        val conversation = openHelp()
        val message = FaqSuggestionMessage("m-1", "c-1", "These may help", 1L, Author2("bot", "Support bot", Author2.Role.BOT, ""), emptyList(), "list-1")
        SdkProvider.getCore().conversationManager.addMessage(conversation, message)
        runUntil { message.avatarImageDownloadState == Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOAD_FAILED }

        assertEquals(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOAD_FAILED, message.avatarImageDownloadState)
    }

    /**
     * The support device id is stored under key_support_device_id. After the helper is initialised
     * again and Help is reopened, the user id must still be the same one.
     */
    @Test
    fun theDeviceIdIsKeptForTheNextStart() {
        openHelp()
        val first = SdkProvider.getCore().user.id
        assertEquals(first, common.SdkProvider.getInstance().keyValueStore.getString("key_support_device_id"))

        // Initialises the helper a second time before Help is opened again.
        FeedbackHelper.init(context)
        openHelp()
        assertEquals(first, SdkProvider.getCore().user.id)
    }
}
