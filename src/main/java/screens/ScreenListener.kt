/*
 * Declares the callbacks by which the conversation screen's views report taps, typed and submitted
 * text, scrolling, refreshes and received data back to the screen. None has a default body, so an
 * implementer must provide every one.
 */
package screens

import android.view.ContextMenu
import android.view.View
import app.chat.Message
import layout.LayoutSpec
import messages.ContentItem
import messages.Extra
import messages.FaqItem
import messages.Label
import messages.Notice
import messages.SessionInfo
import messages.Source
import model.ConversationItem
import model.ReplyItem

/** What the conversation screen's views report to the screen. */
interface ScreenListener {
    /**
     * Gets the pressed view and an Int position, while onMessageLongPressed gets the Message
     * itself.
     */
    fun onItemLongClick(message: View, position: Int)

    fun onFaqSelected(faqItem: FaqItem)

    /** Fills the context menu of a message whose text is [text]. */
    fun onCreateContextMenu(menu: ContextMenu, text: String)

    fun onMessageTyped(s: CharSequence)

    fun onDismissRequested()

    fun onFaqOpened(id: String, message: Message)

    fun onConversationItemClicked(conversationItem: ConversationItem)

    fun onMessageRead(message: Message)

    fun onRefreshRequested()

    fun onSubmitClicked()

    fun onReplySelected(replyItem: ReplyItem)

    fun onScrollSettled()

    fun onEditStarted()

    fun onCancelled()

    fun onPickerOpened()

    fun onLabelClicked(label: Label)

    /**
     * Passes both the chosen index and its text, so the implementer need not look the text up
     * again.
     */
    fun onOptionSelected(index: Int, text: String)

    fun onEmptyStateAction()

    fun onSessionInfoReceived(sessionInfo: SessionInfo)

    fun onTextSubmitted(text: String)

    fun onMessageLongPressed(message: Message)

    fun onExtraChanged(itemIndex: Int, extra: Extra)

    fun onContentSelected(item: ContentItem)

    fun onListRefreshed()

    /**
     * Carries the source, the new layout mode and a flag telling whether it is the primary one.
     */
    fun onLayoutChanged(source: Source, layoutMode: LayoutSpec.Mode, primary: Boolean)

    fun onStateRequested()

    fun onTextEntered(text: String)

    fun onExtraSelected(extra: Extra)

    fun onNoticeShown(notice: Notice)

    fun onTapped()

    fun onMenuOpened()
}
