package presenter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import account.Author
import app.R
import app.chat.Author2
import app.chat.ConfirmationAcceptedMessage
import app.chat.ConfirmationMessage
import app.chat.ConfirmationRejectedMessage
import app.chat.FaqSuggestionMessage
import app.chat.Message
import app.chat.MessageStatus
import app.chat.SmartIntentMessage
import app.chat.UserTextMessage
import app.conversation.Conversation
import app.exception.ApiException
import app.exception.NetworkErrorType
import conversation.ui.ConversationView
import core.SdkCore
import events.BooleanEvent
import events.DualValueEvent
import events.EventStream
import events.PairEvent
import events.StringEvent
import events.UpdateEvent
import events.ValueEvent
import layout.LayoutSpec
import messages.Attachment
import messages.ContentItem
import messages.Extra
import messages.Label
import messages.Notice
import messages.SessionInfo
import messages.Source
import model.ConversationEvent
import model.ConversationItem
import model.ReplyItem
import model.SavedState
import java.util.Collections
import java.util.TreeMap
import java.util.UUID

/**
 * The conversation screen's logic. It shows one [conversation] (with the earlier ones above it
 * when [showConvHistory] and the user scrolls to the top), sends the user's replies, smart intents
 * and answers to the resolution question off the main thread, sends FAQ read receipts, and tells
 * the view what to show through its event streams. [view] takes the scroll commands.
 */
class ConversationPresenter(
    private val core: SdkCore,
    conversation: Conversation,
    private val showConvHistory: Boolean,
    private var view: ConversationView?,
    private var scrollRestored: Boolean
) {
    private val manager = core.conversationManager
    private val context = core.context

    /** The conversation shown. */
    var conversation: Conversation = conversation
        private set

    val replyTextEvents = EventStream<StringEvent>()
    val replyEnabledEvents = EventStream<BooleanEvent>()
    val footerEvents = EventStream<PairEvent>()
    val replyBoxEvents = EventStream<ValueEvent>()
    val scrollJumperEvents = EventStream<DualValueEvent>()
    val attachmentButtonEvents = EventStream<UpdateEvent<Any>>()
    val confirmationEvents = EventStream<UpdateEvent<String>>()
    val messageListEvents = EventStream<UpdateEvent<MessageItem>>()
    val smartIntentEvents = EventStream<UpdateEvent<String>>()
    val optionEvents = EventStream<UpdateEvent<String>>()
    val replyHintEvents = EventStream<StringEvent>()

    private var pendingReply = ""
    private var scrollPosition = -1
    private var showUnreadIndicator = false
    private var atBottom = true
    private var live = false
    private var historyShown = false
    private var adminMessagesShown = -1
    private var layoutMode = LayoutSpec.Mode.EXPANDED
    private val extras = TreeMap<Int, Extra>()
    private val receiptsInFlight: MutableSet<Message> = Collections.synchronizedSet(HashSet())
    private val observed = HashSet<Message>()
    private val observer = Message.Observer { core.lifecycleOwner.dispatch { if (live) publishMessages() } }
    private val handler = Handler(Looper.getMainLooper())
    private val poll: Runnable = object : Runnable {
        override fun run() {
            val target = this@ConversationPresenter.conversation
            core.executor.execute {
                try {
                    manager.fetch(target, core.user)
                } catch (e: RuntimeException) {
                    Log.w(TAG, "the conversation was not fetched: ${e.message}")
                }
            }
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    // Live updates and refresh

    /** Shows each change of the messages as it happens. */
    fun startLiveUpdates() {
        if (live) return
        live = true
        observeMessages()
        publishMessages()
    }

    fun stopLiveUpdates() {
        live = false
        observed.forEach { it.removeObserver(observer) }
        observed.clear()
    }

    /** Sends the view everything it shows. */
    fun refreshConversation() {
        observeMessages()
        publishMessages()
        publishConversationState()
        replyTextEvents.post(StringEvent(pendingReply))
        replyEnabledEvents.post(BooleanEvent(pendingReply.isNotBlank()))
        attachmentButtonEvents.post(UpdateEvent(emptyList(), true))
        scrollJumperEvents.post(DualValueEvent(!atBottom, showUnreadIndicator))
        if (replyHintEvents.latest() == null) replyHintEvents.post(StringEvent(context.getString(R.string.chat_reply_hint)))
    }

    fun handleRefresh() = refreshConversation()

    /** While the screen shows, the conversation is fetched from the server now and every [POLL_INTERVAL_MS]. */
    fun onScreenResumed() {
        manager.isUiClosed = false
        handler.removeCallbacks(poll)
        poll.run()
    }

    fun onScreenPaused() = handler.removeCallbacks(poll)

    fun onViewDestroyed() {
        stopLiveUpdates()
        view = null
    }

    /** Ends the presenter: no more updates reach any observer. */
    fun release() {
        stopLiveUpdates()
        view = null
        listOf(replyTextEvents, replyEnabledEvents, footerEvents, replyBoxEvents, scrollJumperEvents, attachmentButtonEvents,
            confirmationEvents, messageListEvents, smartIntentEvents, optionEvents, replyHintEvents).forEach { it.unsubscribe() }
    }

    fun handleConversationEvent(event: ConversationEvent) {
        val shown = event.conversationLocalId == conversation.localId ||
            (historyShown && manager.history(conversation).any { it.localId == event.conversationLocalId })
        if (shown) refreshConversation()
    }

    private fun shownMessages(): List<Message> {
        val earlier = if (historyShown) manager.history(conversation).flatMap { it.messages } else emptyList()
        return (earlier + conversation.messages).filter { it.isUiSupported }
    }

    private fun observeMessages() {
        if (!live) return
        for (message in shownMessages()) {
            if (observed.add(message)) message.addObserver(observer)
        }
    }

    private fun publishMessages() {
        val messages = shownMessages()
        val adminMessages = conversation.messages.count { it.isUiSupported && it.isAdminMessage }
        if (adminMessagesShown in 0 until adminMessages && !atBottom) {
            showUnreadIndicator = true
            scrollJumperEvents.post(DualValueEvent(true, true))
        }
        adminMessagesShown = adminMessages
        messageListEvents.post(UpdateEvent(messages.map { MessageItem(it) }, atBottom))
    }

    private fun isClosed() = conversation.isResolved || conversation.isArchived

    private fun publishConversationState() {
        val closed = isClosed()
        val asking = !closed && conversation.pendingResolutionExpiresIn != null
        replyBoxEvents.post(ValueEvent(if (closed || asking) View.GONE else View.VISIBLE))
        val footer = when {
            conversation.isArchived -> context.getString(R.string.chat_footer_archived)
            conversation.isResolved -> context.getString(R.string.chat_footer_resolved)
            else -> ""
        }
        footerEvents.post(PairEvent(closed, footer))
        optionEvents.post(UpdateEvent(if (closed) listOf(context.getString(R.string.chat_option_new_conversation)) else emptyList(), closed))
        confirmationEvents.post(UpdateEvent(if (asking) listOf(context.getString(R.string.chat_resolution_question)) else emptyList(), asking))
        val offerIntents = !closed && conversation.messages.isEmpty() && layoutMode == LayoutSpec.Mode.EXPANDED && core.smartIntents.isNotEmpty()
        smartIntentEvents.post(UpdateEvent(core.smartIntents, offerIntents))
    }

    // Sending

    /** Sends [text] as [author] (null: the chat user); blank text sends nothing. */
    fun sendTextMessage(author: Author?, text: String?) {
        val body = text?.trim().orEmpty()
        if (body.isEmpty()) return
        val message = UserTextMessage("", UUID.randomUUID().toString(), System.currentTimeMillis(), userAuthor(author))
        message.body = body
        clearReply()
        addAndSend(message)
    }

    fun submitText(text: String) = sendTextMessage(null, text)

    /** Sends the smart intent [replyItem] picked. */
    fun handleReplySelected(replyItem: ReplyItem) {
        val message = SmartIntentMessage(listOf(replyItem.text), UUID.randomUUID().toString(), System.currentTimeMillis(), userAuthor(null))
        message.body = replyItem.text
        smartIntentEvents.post(UpdateEvent(core.smartIntents, false))
        addAndSend(message)
    }

    /** A tap on a message: one not sent for a passing reason is sent again. */
    fun handleMessageSent(messageItem: MessageItem, longPressed: Boolean) {
        val message = messageItem.message
        if (!longPressed && message is UserTextMessage && message.status == MessageStatus.UNSENT_RETRYABLE) send(message)
    }

    /** A long press on a message not sent discards it. */
    fun handleMessageLongPress(message: Message) {
        if (message is UserTextMessage && (message.status == MessageStatus.UNSENT_RETRYABLE || message.status == MessageStatus.UNSENT_NOT_RETRYABLE)) {
            manager.removeMessage(conversation, message)
            publishMessages()
        }
    }

    private fun userAuthor(author: Author?) =
        Author2(author?.id ?: core.user.id, author?.name ?: core.user.id, Author2.Role.USER, "")

    private fun addAndSend(message: UserTextMessage) {
        manager.addMessage(conversation, message)
        observeMessages()
        publishMessages()
        publishConversationState()
        view?.scrollToBottom()
        send(message)
    }

    private fun send(message: UserTextMessage) {
        val target = conversation
        core.executor.execute {
            try {
                message.send(core.user, target)
            } catch (e: ApiException) {
                onSendFailed(target, message, e)
            }
        }
    }

    private fun onSendFailed(target: Conversation, message: UserTextMessage, e: ApiException) {
        Log.w(TAG, "a message was not sent: ${e.exceptionType.typeName}")
        // A refusal that the send leaves SENDING (archived, precondition failed) is final.
        if (message.status == MessageStatus.SENDING) message.setStatus(MessageStatus.UNSENT_NOT_RETRYABLE)
        if (e.exceptionType == NetworkErrorType.CONVERSATION_ARCHIVED) {
            manager.archive(target)
        }
    }

    /** The user's answer to the resolution question. */
    fun answerResolutionQuestion(resolved: Boolean) {
        val target = conversation
        val expiresIn = target.pendingResolutionExpiresIn ?: 0
        manager.answering += target
        target.pendingResolutionExpiresIn = null
        val author = userAuthor(null)
        val id = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        val answer: ConfirmationMessage =
            if (resolved) ConfirmationAcceptedMessage("", id, now, author, expiresIn) else ConfirmationRejectedMessage("", id, now, author, expiresIn)
        answer.body = context.getString(if (resolved) R.string.chat_resolution_yes else R.string.chat_resolution_no)
        if (resolved) target.isResolved = true
        manager.addMessage(target, answer)
        refreshConversation()
        core.executor.execute {
            try {
                answer.send(core.user, target)
            } catch (e: ApiException) {
                Log.w(TAG, "the resolution answer was not taken: ${e.exceptionType.typeName}")
                if (resolved && e.exceptionType == NetworkErrorType.CONVERSATION_REOPEN_EXPIRED) {
                    target.isResolved = false
                    core.lifecycleOwner.dispatch { if (conversation === target) refreshConversation() }
                }
            } finally {
                manager.answering -= target
            }
        }
    }

    // FAQs, links and attachments

    /** The user chose to open FAQ [faqId] of [message]: its publish id is recorded (which sends the read receipt) and it opens. */
    fun handleFaqSelection(message: FaqSuggestionMessage, faqId: String, publishId: String) {
        val target = conversation
        core.executor.execute {
            try {
                message.updatePublishId(target, core.user, faqId, publishId)
            } catch (e: ApiException) {
                Log.w(TAG, "no FAQ read receipt: ${e.exceptionType.typeName}")
            }
        }
        openLink(faqId)
    }

    fun openFaq(id: String, message: Message) {
        if (message is FaqSuggestionMessage) handleFaqSelection(message, id, id) else openLink(id)
    }

    /** A message was shown: an unread FAQ suggestion that has a publish id sends its read receipt. */
    fun handleMessageRead(message: Message) {
        if (message !is FaqSuggestionMessage || !message.isUnread || message.faqPublishId.isNullOrEmpty()) return
        if (!receiptsInFlight.add(message)) return
        val target = conversation
        core.executor.execute {
            try {
                message.sendReadReceipt(target, core.user)
            } catch (e: ApiException) {
                Log.w(TAG, "no FAQ read receipt: ${e.exceptionType.typeName}")
            } finally {
                receiptsInFlight.remove(message)
            }
        }
    }

    /** Opens web [link] in the browser. */
    fun openLink(link: String) {
        val uri = Uri.parse(link)
        if (uri.scheme != "http" && uri.scheme != "https") return
        start(Intent(Intent.ACTION_VIEW, uri))
    }

    fun openAttachment(attachment: Attachment) {
        val uri = Uri.parse(attachment.url)
        if (uri.scheme != "http" && uri.scheme != "https") return
        start(Intent(Intent.ACTION_VIEW).setDataAndType(uri, attachment.contentType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    fun handleContentSelected(item: ContentItem) = openLink(item.url)

    private fun start(intent: Intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "nothing opens ${intent.data}")
        }
    }

    fun resetAttachment() = attachmentButtonEvents.post(UpdateEvent(emptyList(), true))

    /** The attach button hides while the picker is open. */
    fun handlePickerOpened() = attachmentButtonEvents.post(UpdateEvent(emptyList(), false))

    fun handleCancel() = resetAttachment()

    // The reply

    fun setReplyTextPresent(present: Boolean) = replyEnabledEvents.post(BooleanEvent(present))

    fun handleReplyTextChanged(s: CharSequence?) {
        pendingReply = s?.toString().orEmpty()
    }

    fun getPendingReply(): String = pendingReply

    /** [text] becomes the reply. */
    fun handleTextEntered(text: String) = setReply(text)

    /** Adds the label's text to the reply. */
    fun handleLabelClick(label: Label) = setReply((pendingReply.trimEnd() + " " + label.text).trim())

    /** Adds the extra's value to the reply. */
    fun handleExtraSelected(extra: Extra) = setReply((pendingReply.trimEnd() + " " + extra.value).trim())

    /** Keeps the value filled in for extra [itemIndex] (kept over re-creation). */
    fun handleExtraChanged(itemIndex: Int, extra: Extra) {
        extras[itemIndex] = extra
    }

    private fun setReply(text: String) {
        pendingReply = text
        replyTextEvents.post(StringEvent(text))
        replyEnabledEvents.post(BooleanEvent(text.isNotBlank()))
    }

    private fun clearReply() = setReply("")

    /** The reply hint names the agent who answers. */
    fun handleSessionInfo(sessionInfo: SessionInfo) {
        val hint = if (sessionInfo.agentName.isEmpty()) context.getString(R.string.chat_reply_hint)
        else context.getString(R.string.chat_reply_hint_agent, sessionInfo.agentName)
        replyHintEvents.post(StringEvent(hint))
    }

    /** Editing the reply hides the smart intents. */
    fun handleEditStarted() = smartIntentEvents.post(UpdateEvent(core.smartIntents, false))

    fun handleTap() {
        view?.hideKeyboard()
    }

    // Conversations

    fun createPreIssue() = switchTo(manager.createPreIssue())

    fun startNewConversation() = createPreIssue()

    fun handleEmptyStateAction() = startNewConversation()

    /** The options shown on a closed conversation: the first starts a new one. */
    fun handleOptionSelected(index: Int, text: String) {
        if (isClosed() && index == 0) startNewConversation()
    }

    fun handleConversationItemClick(conversationItem: ConversationItem) = switchTo(manager.conversation(conversationItem.localId))

    /** The user closes the screen. */
    fun handleDismissRequest() {
        manager.isUiClosed = true
    }

    private fun switchTo(next: Conversation) {
        val wasLive = live
        stopLiveUpdates()
        conversation = next
        historyShown = false
        adminMessagesShown = -1
        pendingReply = ""
        if (wasLive) live = true
        refreshConversation()
    }

    // Scrolling

    fun handleScrollDownClick() {
        view?.scrollToBottom()
        handleScrolledToBottom()
    }

    fun handleScrollToEnd() {
        view?.scrollToBottom()
    }

    fun handleScrolledToBottom() {
        atBottom = true
        showUnreadIndicator = false
        scrollJumperEvents.post(DualValueEvent(false, false))
    }

    fun handleScrolledUp() {
        atBottom = false
        scrollJumperEvents.post(DualValueEvent(true, showUnreadIndicator))
    }

    /** At the top, the earlier conversations are shown above this one (when history is on). */
    fun handleScrolledToTop() {
        if (showConvHistory && !historyShown && manager.history(conversation).isNotEmpty()) {
            historyShown = true
            observeMessages()
            publishMessages()
        }
    }

    fun handleScrollSettled() {
        scrollPosition = if (atBottom) -1 else view?.firstVisiblePosition() ?: -1
    }

    fun setScrollPosition(position: Int) {
        scrollPosition = position
    }

    /** After the list is drawn again, a kept scroll position is restored once. */
    fun handleListRefreshed() {
        if (!scrollRestored && scrollPosition >= 0) {
            view?.scrollToPosition(scrollPosition)
            scrollRestored = true
        }
    }

    /** Only the primary layout decides the mode; a compact one hides the smart intents. */
    fun handleLayoutChanged(source: Source, layoutMode: LayoutSpec.Mode, primary: Boolean) {
        if (!primary) return
        Log.d(TAG, "layout $layoutMode after a $source change")
        this.layoutMode = layoutMode
        publishConversationState()
    }

    fun shouldShowUnreadIndicator(): Boolean = showUnreadIndicator

    fun setShowUnreadIndicator(show: Boolean) {
        showUnreadIndicator = show
        scrollJumperEvents.post(DualValueEvent(!atBottom, show))
    }

    /** Back hides the smart intents when they show; true when it did. */
    fun handleBackPress(): Boolean {
        val intents = smartIntentEvents.latest()
        if (intents == null || !intents.value) return false
        smartIntentEvents.post(UpdateEvent(intents.items, false))
        return true
    }

    /** A notice was shown: it is logged. */
    fun handleNotice(notice: Notice) {
        Log.d(TAG, "notice ${notice.id} shown")
    }

    /** When the host's menu opens, its items follow the conversation's state. */
    fun handleMenuOpened() {
        view?.publishMenuFlags(mapOf(MENU_NEW_CONVERSATION to isClosed(), MENU_REFRESH to !isClosed()))
    }

    // Saved state

    fun getSavedState(): SavedState = SavedState(conversation.localId, pendingReply, scrollPosition, HashMap(extras))

    fun restoreState(savedState: SavedState?) {
        if (savedState == null) return
        if (savedState.conversationLocalId != conversation.localId) switchTo(manager.conversation(savedState.conversationLocalId))
        scrollPosition = savedState.scrollPosition
        extras.clear()
        extras.putAll(savedState.extras)
        setReply(savedState.pendingReply)
    }

    companion object {
        private const val TAG = "ChatSdk_ConvPresenter"

        /** How often the open screen fetches its conversation, ms. */
        const val POLL_INTERVAL_MS = 5_000L

        /** The host menu item that starts a new conversation. */
        const val MENU_NEW_CONVERSATION = "new_conversation"

        /** The host menu item that refreshes the conversation. */
        const val MENU_REFRESH = "refresh"
    }
}
