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
import server.ChatServer
import settings2.SettingsTestSupport
import util.SdkProvider
import java.io.File

/** The support chat, opened as a user does: Settings → Help, against the chat server stand-in. */
@RunWith(AppRunner::class)
class ConversationFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = ChatServer.start().also { it.pointAppAt(context) }
    private lateinit var root: View

    @After
    fun tearDown() = server.stop()

    /** Settings → Help; the conversation it shows. */
    private fun openHelp(): Conversation {
        FlipboardManager.instance
        val intent = GenericFragmentActivity.newIntent(context, "Settings", GenericFragmentActivity.FRAGMENT_SETTINGS, "home")
        val settings = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        SettingsTestSupport.entry(SettingsTestSupport.screenOf(settings), "Help").performClick()
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        idle()
        root = chat.supportFragmentManager.findFragmentById(android.R.id.content)!!.requireView()
        return SdkProvider.getCore().conversationManager.conversation(null)
    }

    /** Runs the main thread's queue and lays the screen out. */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        if (!::root.isInitialized) return
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1600)
    }

    private fun <T : View> v(id: Int): T = root.findViewById(id)!!

    private fun sent(conversation: Conversation, count: Int) = runUntil {
        conversation.messages.size == count && conversation.messages.all { (it as? UserTextMessage)?.status == MessageStatus.SENT }
    }

    @Test
    fun aSmartIntentAndATypedReplyGoToTheServerAndShowAsSent() {
        val conversation = openHelp()
        (v<ViewGroup>(R.id.chat_smart_intents).getChildAt(0) as TextView).performClick()
        sent(conversation, 1)
        v<EditText>(R.id.chat_reply_input).setText("My feed is empty")
        v<View>(R.id.chat_reply_send).performClick()
        sent(conversation, 2)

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
        idle()
        assertEquals(context.getString(R.string.chat_reply_empty), v<EditText>(R.id.chat_reply_input).error.toString())
        assertEquals(0, conversation.messages.size)
    }

    @Test
    fun theResolutionQuestionAnsweredNoThenYesResolvesTheIssue() {
        val conversation = openHelp()
        // The support side takes the conversation up and asks whether the problem is solved.
        val issueId = server.openIssue(SdkProvider.getCore().user.id).also { conversation.issueId = it }
        for (button in listOf(R.id.chat_resolution_no, R.id.chat_resolution_yes)) {
            server.requestResolution(issueId, 60)
            SdkProvider.getCore().conversationManager.requestResolution(conversation, 60)
            idle()
            v<View>(button).performClick()
            runUntil { server.messages(issueId).size == (if (button == R.id.chat_resolution_no) 1 else 2) }
            idle()
        }

        assertEquals(listOf("ncr", "ca"), server.messages(issueId).map { it["type"] })
        assertEquals("resolved", server.state(issueId))
        assertEquals(context.getString(R.string.chat_footer_resolved), v<TextView>(R.id.chat_footer).text.toString())
    }

    @Test
    fun aSuggestedFaqIsMarkedRead() {
        val conversation = openHelp()
        conversation.issueId = server.openIssue(SdkProvider.getCore().user.id)
        val id = server.addFaqSuggestion(conversation.issueId!!, "These may help")
        val faq = FaqSuggestionMessage.FaqItem("Reset your feed", "Open settings", "https://help.example/reset")
        SdkProvider.getCore().conversationManager.addMessage(conversation,
            FaqSuggestionMessage(id, "c-1", "These may help", 1L, Author2("bot", "Support bot", Author2.Role.BOT, ""), listOf(faq), "list-1"))
        idle()

        descendants(root).first { it is TextView && it.text.toString() == "Reset your feed" }.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil { server.faqReads().isNotEmpty() }

        assertEquals(listOf(mapOf("message_id" to id, "faq_publish_id" to faq.url, "user_id" to SdkProvider.getCore().user.id)), server.faqReads())
        runUntil { !(conversation.messages.single() as FaqSuggestionMessage).isUnread }
        assertEquals(false, (conversation.messages.single() as FaqSuggestionMessage).isUnread)
    }

    @Test
    fun theHeaderAndTheSupportSidesAvatarAreDownloaded() {
        server.putImage("header.png", byteArrayOf(1, 2))
        server.putImage("bot", byteArrayOf(3))
        val conversation = openHelp()
        val message = FaqSuggestionMessage("m-1", "c-1", "These may help", 1L, Author2("bot", "Support bot", Author2.Role.BOT, ""), emptyList(), "list-1")
        SdkProvider.getCore().conversationManager.addMessage(conversation, message)
        runUntil { message.avatarImageDownloadState == Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOADED }

        assertArrayEquals(byteArrayOf(1, 2), File(SdkProvider.getCore().uiConfig.headerImageLocalPath).readBytes())
        assertArrayEquals(byteArrayOf(3), File(message.author.localAvatarPath).readBytes())
    }

    @Test
    fun theDeviceIdIsKeptForTheNextStart() {
        openHelp()
        val first = SdkProvider.getCore().user.id
        assertEquals(first, common.SdkProvider.getInstance().keyValueStore.getString("key_support_device_id"))

        FeedbackHelper.init(context)
        openHelp()
        assertEquals(first, SdkProvider.getCore().user.id)
    }
}
