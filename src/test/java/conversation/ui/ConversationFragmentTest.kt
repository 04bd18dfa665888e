package conversation.ui

import flipboard.app.AppRunner
import android.app.AlertDialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.chat.Author2
import app.chat.ChatFixture
import app.chat.FaqSuggestionMessage
import app.chat.MessageStatus
import app.chat.UserTextMessage
import app.conversation.Conversation
import core.SdkCore
import host.ConversationHost
import host.MenuController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import util.SdkProvider
import java.util.concurrent.Executor

/** The support chat's conversation screen against the chat server stand-in. */
@RunWith(AppRunner::class)
class ConversationFragmentTest {
    /** A host activity for the screen. */
    class HostActivity : AppCompatActivity(), ConversationHost {
        val pickerRequests = ArrayList<Bundle>()
        override val launchOptions: Bundle? = null
        override val menuController = MenuController { }
        override fun openAttachmentPicker(options: Bundle) { pickerRequests += options }
        override fun onProgressChanged(progress: Int) = Unit
        override fun onPageLoaded() = Unit
        override fun openContextMenu(view: View, position: Int) = Unit
        override fun submitConversation() = Unit
    }

    private lateinit var f: ChatFixture
    private lateinit var core: SdkCore
    private lateinit var conversation: Conversation
    private lateinit var root: View

    @Before
    fun setUp() {
        f = ChatFixture()
        // Requests run at once on the calling thread, so each tap's request is done when it returns.
        core = SdkCore(f.context, f.platform, f.domain, f.user, Executor { it.run() }, listOf("Billing"))
        SdkProvider.install(core)
        conversation = core.conversationManager.addIssue(f.issue.issueId!!, "acid-1")
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = ConversationFragment.newInstance(Bundle().apply { putLong("issueId", conversation.localId) })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        root = fragment.requireView()
    }

    @After
    fun tearDown() = f.close()

    /** Runs the main thread's queue and lays the screen out. */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        if (!::root.isInitialized) return
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1600)
    }

    private fun <T : View> v(id: Int): T = root.findViewById<T>(id)!!

    private fun list(): RecyclerView = v(R.id.chat_message_list)

    @Test
    fun aTypedReplyIsSentAndShownAsSent() {
        assertEquals(View.VISIBLE, v<View>(R.id.chat_smart_intents).visibility)
        v<EditText>(R.id.chat_reply_input).setText("My feed is empty")
        v<View>(R.id.chat_reply_send).performClick()
        idle()

        val message = conversation.messages.single() as UserTextMessage
        assertEquals(MessageStatus.SENT, message.status)
        assertEquals("My feed is empty", f.server.messages(f.issue.issueId!!).single()["body"])
        assertEquals(1, list().adapter!!.itemCount)
        assertEquals("", v<EditText>(R.id.chat_reply_input).text.toString())
        assertEquals(View.GONE, v<View>(R.id.chat_smart_intents).visibility)
    }

    @Test
    fun yesToTheResolutionQuestionResolvesTheIssue() {
        f.server.requestResolution(f.issue.issueId!!, 60)
        core.conversationManager.requestResolution(conversation, 60)
        idle()
        assertEquals(View.VISIBLE, v<View>(R.id.chat_resolution_panel).visibility)
        assertEquals(View.GONE, v<View>(R.id.chat_reply_box).visibility)

        v<View>(R.id.chat_resolution_yes).performClick()
        idle()

        assertEquals("resolved", f.server.state(f.issue.issueId!!))
        assertEquals(View.GONE, v<View>(R.id.chat_resolution_panel).visibility)
        val footer = v<TextView>(R.id.chat_footer)
        assertEquals(f.context.getString(R.string.chat_footer_resolved), footer.text.toString())
        assertEquals(1, v<LinearLayout>(R.id.chat_options).childCount)
    }

    @Test
    fun openingASuggestedFaqSendsItsReadReceipt() {
        val id = f.server.addFaqSuggestion(f.issue.issueId!!, "These may help")
        val faq = FaqSuggestionMessage.FaqItem("Reset your feed", "Open settings", "https://help.example/reset")
        core.conversationManager.addMessage(conversation,
            FaqSuggestionMessage(id, "c-1", "These may help", 1L, Author2("bot", "Support bot", Author2.Role.BOT, ""), listOf(faq), "list-1"))
        idle()

        assertEquals(View.VISIBLE, v<View>(R.id.chat_faq_button).visibility)
        val row = list().getChildAt(0) as LinearLayout
        val faqLink = findText(row, "Reset your feed")!!
        faqLink.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(listOf(mapOf("message_id" to id, "faq_publish_id" to faq.url, "user_id" to "u1")), f.server.faqReads())
        assertTrue(!(conversation.messages.single() as FaqSuggestionMessage).isUnread)
    }

    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }
}
