/*
 * Hosts the support conversation: creating the screen starts the chat, a ConversationFragment then
 * fills the content area, and the fragment calls back through ConversationHost for attachments,
 * context menus and leaving. Progress and page-load calls are ignored.
 */
package host

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.R
import app.cache.FeedbackHelper
import conversation.ui.ConversationFragment
import flipboard.activities.FlipboardActivity

/** The screen of the support conversation: it sets up the chat and shows its latest conversation. */
class ConversationActivity : FlipboardActivity(), ConversationHost {
    /**
     * The extras the screen was started with, so null when it had none.
     */
    override val launchOptions: Bundle? get() = intent.extras

    // This screen has no menu items of its own.
    override val menuController = MenuController { }

    override fun onCreate(savedInstanceState: Bundle?) {
        FeedbackHelper.startChat(this)
        super.onCreate(savedInstanceState)
        setTitle(R.string.chat_conversation_title)
        // Only on first creation, because after recreation the fragment manager restores the
        // fragment itself and adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, ConversationFragment.newInstance(Bundle()))
                .commit()
        }
    }

    override fun openAttachmentPicker(options: Bundle) {
        // The options are not read; the picker offers any openable file type.
        startActivity(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE))
    }

    override fun onProgressChanged(progress: Int) = Unit

    override fun onPageLoaded() = Unit

    override fun openContextMenu(view: View, position: Int) {
        view.showContextMenu()
    }

    override fun submitConversation() = finish()
}
