/*
 * Binds a chat screen's existing views to one adapter-driven message list and forwards every user
 * action to the listener. initialize must run first: it installs the layout manager, the adapter
 * and the click, focus and text listeners, and shows the banner only if its bitmap is cached.
 * After that the presenter pushes state through the update and show methods. updateMessages
 * replaces the whole list, keeps the end in view if it was, fires onPageLoaded on the first call
 * only and onListRefreshed on every call. unregisterListeners undoes initialize's listeners, and
 * destroy detaches the adapter.
 */
package conversation.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.chat.FaqSuggestionMessage
import app.chat.MessageStatus
import app.resids.ResourceIds
import handlers.AttachmentHelperBase
import host.ConversationHost
import media.MediaCache
import model.ReplyItem
import presenter.MessageItem
import util.SdkProvider
import java.util.Date

/**
 * The conversation screen's views: the message list, the reply box, the resolution question, the
 * footer, smart intents and options, the banner, and the scroll-down button with its new-message
 * hint. It shows what the presenter sends and reports the user's actions to [listener]. Each
 * message row carries its text as its tag (for the host's context menu). The [host] is the
 * screen's host; the view itself reports through [listener] only.
 */
class ConversationView(
    private val context: Context,
    private val window: Window,
    private val recyclerView: RecyclerView,
    private val rootView: View,
    private val replyBox: View,
    private val avatarEnabled: Boolean,
    private val timestampEnabled: Boolean,
    private val banner: View,
    private val scrollHint: View,
    @Suppress("UNUSED_PARAMETER") host: ConversationHost?,
    private val attachmentHelper: AttachmentHelperBase,
    private val listener: ConversationListener
) {
    /**
     * Each view below is looked up once, at construction. A missing id throws right here, so the
     * reply box and the root layout must contain all of these ids.
     */
    private val input: EditText = replyBox.findViewById<EditText>(R.id.chat_reply_input)!!
    private val sendButton: View = replyBox.findViewById<View>(R.id.chat_reply_send)!!
    private val attachButton: View = replyBox.findViewById<View>(R.id.chat_reply_attach)!!
    private val footer: TextView = rootView.findViewById<TextView>(R.id.chat_footer)!!
    private val resolutionPanel: View = rootView.findViewById<View>(R.id.chat_resolution_panel)!!
    private val resolutionQuestion: TextView = rootView.findViewById<TextView>(R.id.chat_resolution_question)!!
    private val smartIntents: ViewGroup = rootView.findViewById<ViewGroup>(R.id.chat_smart_intents)!!
    private val options: ViewGroup = rootView.findViewById<ViewGroup>(R.id.chat_options)!!
    private val scrollDownButton: View = rootView.findViewById<View>(ResourceIds.scrollDownButton)!!
    private val faqButton: View = rootView.findViewById<View>(ResourceIds.faqButton)!!
    /**
     * Its list is replaced whole by updateMessages and never edited in place.
     */
    private val adapter = MessageAdapter()
    /**
     * Set only by scrollToPosition and never cleared, so once a kept position has been applied,
     * isScrollRestored stays true for this view's life.
     */
    private var scrollRestored = false
    /**
     * Guards onPageLoaded so it fires on the first updateMessages call only, even if that first
     * list is empty.
     */
    private var pageLoaded = false

    /**
     * Kept in a field so unregisterListeners can remove this same instance. onTextChanged is
     * forwarded on every change, and afterTextChanged hands over the whole Editable.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            listener.onTextChanged(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable) {
            listener.onMessageTyped(s)
        }
    }

    /** Sets the list and the reply box up. */
    fun initialize() {
        // stackFromEnd anchors a short list to the bottom of the screen, so the newest message
        // sits just above the reply box.
        recyclerView.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        recyclerView.adapter = adapter
        input.addTextChangedListener(watcher)
        input.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) listener.onEditStarted() }
        sendButton.setOnClickListener { submit() }
        attachButton.setOnClickListener { listener.onAttachmentTypeChanged(ATTACHMENT_TYPE_ANY) }
        faqButton.setOnClickListener {
            // Jumps to the newest message that has suggested FAQs. With none, indexOfLast gives -1
            // and nothing moves; the button is hidden in that case anyway.
            val last = adapter.items.indexOfLast { it.faqs.isNotEmpty() }
            if (last >= 0) recyclerView.scrollToPosition(last)
        }
        // The header bitmap is read only from the media cache. It shows only when it is cached and
        // the banner is an ImageView; otherwise the banner is hidden.
        val header = MediaCache.getInstance().get(SdkProvider.getCore().uiConfig.headerImageLocalPath)
        if (header != null && banner is ImageView) {
            banner.setImageBitmap(header)
            banner.visibility = View.VISIBLE
        } else {
            banner.visibility = View.GONE
        }
    }

    private fun submit() {
        // Text is trimmed before sending: "  hi " is sent as "hi". Whitespace-only input shows an
        // error on the field instead of reaching the listener, and that error stays until
        // clearReplyError.
        val text = input.text.toString().trim()
        if (text.isEmpty()) input.error = context.getString(R.string.chat_reply_empty)
        else listener.onTextSubmitted(text)
    }

    fun setReplyText(text: String) {
        // Skipping identical text keeps the cursor where it is and avoids firing the watcher.
        // Firing it would report a change back to the listener that the listener itself caused.
        if (input.text.toString() == text) return
        input.setText(text)
        // Puts the cursor after the last character.
        input.setSelection(text.length)
    }

    fun setReplyEnabled(enabled: Boolean) {
        // Only the send button is switched; the input stays editable.
        sendButton.isEnabled = enabled
    }

    fun setReplyHint(hint: String) {
        input.hint = hint
    }

    fun clearReplyError() {
        input.error = null
    }

    /** Puts a kept draft back when the reply box is empty. */
    fun restoreReply(text: String?) {
        // A kept draft never overwrites text the user has already typed.
        if (input.text.isEmpty() && !text.isNullOrEmpty()) setReplyText(text)
    }

    /** The user edits the reply: the latest messages come into view. */
    fun handleReplyEdited() = scrollToBottom()

    fun setReplyBoxVisibility(visibility: Int) {
        replyBox.visibility = visibility
    }

    fun showReplyBox() {
        replyBox.visibility = View.VISIBLE
    }

    fun setAttachmentButtonVisibility(visible: Boolean) {
        attachButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateFooter(visible: Boolean, text: String) {
        footer.text = text
        footer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the resolution question ([items]: its lines) in place of the reply box; none hides it. */
    fun showConfirmation(items: List<String>) {
        if (items.isEmpty()) {
            hideConfirmation()
            return
        }
        resolutionQuestion.text = items.joinToString("\n")
        resolutionPanel.visibility = View.VISIBLE
        // hideConfirmation does not bring the reply box back; showReplyBox or
        // setReplyBoxVisibility must do that.
        replyBox.visibility = View.GONE
    }

    fun hideConfirmation() {
        resolutionPanel.visibility = View.GONE
    }

    /** The scroll-down button shows when [visible], the new-message hint when there are [unread] ones too. */
    fun updateScrollJumper(visible: Boolean, unread: Boolean) {
        scrollDownButton.visibility = if (visible) View.VISIBLE else View.GONE
        // The hint needs both flags: unread messages with the button hidden show nothing.
        scrollHint.visibility = if (visible && unread) View.VISIBLE else View.GONE
    }

    /** Shows [items] as the list, keeping the end in view when it was. */
    fun updateMessages(items: List<MessageItem>) {
        // Measured before the swap. canScrollVertically(1) being false means the last row was on
        // screen, so the view follows new messages; a user reading older rows stays where they
        // are.
        val wasAtEnd = !recyclerView.canScrollVertically(1)
        adapter.items = items
        // Rebinds every visible row, so onMessageRead is reported again for support-side messages
        // already on screen.
        adapter.notifyDataSetChanged()
        faqButton.visibility = if (items.any { it.faqs.isNotEmpty() }) View.VISIBLE else View.GONE
        if (wasAtEnd) scrollToBottom()
        if (!pageLoaded) {
            pageLoaded = true
            listener.onPageLoaded()
        }
        listener.onListRefreshed()
    }

    /** The smart intents offered as one-tap replies; shown when [visible]. */
    fun updateSmartIntents(items: List<String>, visible: Boolean) {
        smartIntents.removeAllViews()
        // Buttons are rebuilt on each call. With visible false the group is emptied, so the items
        // are dropped rather than kept hidden.
        if (visible) items.forEach { text -> smartIntents.addView(button(text) { listener.onReplySelected(ReplyItem(text)) }) }
        // A visible call with no items still leaves the group hidden.
        smartIntents.visibility = if (visible && items.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun updateOptions(items: List<String>) {
        options.removeAllViews()
        // The listener gets the button's position in items together with its text.
        items.forEachIndexed { index, text -> options.addView(button(text) { listener.onOptionSelected(index, text) }) }
        options.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun button(text: String, onClick: () -> Unit) = Button(context).apply {
        this.text = text
        // Turning off all caps keeps the text's own casing.
        isAllCaps = false
        setOnClickListener { onClick() }
    }

    /** Back hides the smart intents when they show; true when it did. */
    fun handleBackPress(): Boolean {
        // Only visible smart intents consume Back. Returning false leaves Back to the caller, and
        // the hidden buttons stay in the group.
        if (smartIntents.visibility != View.VISIBLE) return false
        smartIntents.visibility = View.GONE
        return true
    }

    fun isScrollRestored(): Boolean = scrollRestored

    fun scrollToBottom() {
        // An empty list is left alone, since position -1 is not a valid scroll target.
        if (adapter.itemCount > 0) recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /** Scrolls to a kept [position]: the scroll is then restored. */
    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
        scrollRestored = true
    }

    /**
     * Gives NO_POSITION when the layout manager isn't a LinearLayoutManager or no row is laid out.
     */
    fun firstVisiblePosition(): Int =
        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION

    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window's decor token, so the keyboard closes whichever view holds focus.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /** The host's menu items follow [flags]. */
    fun publishMenuFlags(flags: Map<String, Boolean>) = listener.onFlagsChanged(flags)

    fun pause() = hideKeyboard()

    /**
     * Clears only what initialize installed; the adapter stays attached until destroy.
     */
    fun unregisterListeners() {
        input.removeTextChangedListener(watcher)
        input.onFocusChangeListener = null
        sendButton.setOnClickListener(null)
        attachButton.setOnClickListener(null)
        faqButton.setOnClickListener(null)
    }

    fun destroy() {
        recyclerView.adapter = null
    }

    private inner class MessageAdapter : RecyclerView.Adapter<RowHolder>() {
        var items: List<MessageItem> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent.context)

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val item = items[position]
            holder.bind(item)
            // Binding counts as reading: each bind of a support-side message reports it, including
            // rebinds after scrolling or a list update.
            if (item.message.isAdminMessage) listener.onMessageRead(item.message)
        }
    }

    /** One message: avatar, author, text, suggested FAQs, and its status or time. */
    private inner class RowHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {
        /**
         * The holder's root view, built in code rather than from a layout.
         */
        private val row = itemView as LinearLayout
        private val avatar = ImageView(context)
        private val bubble = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        private val author = TextView(context)
        private val body = TextView(context)
        private val faqs = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        private val meta = TextView(context)

        init {
            // 8dp in pixels: at density 2.0 this is 16 px, so the vertical padding is 8 px.
            val padding = (8 * context.resources.displayMetrics.density).toInt()
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row.setPadding(padding, padding / 2, padding, padding / 2)
            bubble.setPadding(padding, padding / 2, padding, padding / 2)
            // Avatar square of 32dp: 64 px at density 2.0.
            val size = (32 * context.resources.displayMetrics.density).toInt()
            row.addView(avatar, LinearLayout.LayoutParams(size, size))
            row.addView(bubble, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            bubble.addView(author)
            bubble.addView(body)
            bubble.addView(faqs)
            bubble.addView(meta)
        }

        fun bind(item: MessageItem) {
            row.gravity = if (item.isMine) Gravity.END else Gravity.START
            // Set on every bind, so a recycled row never keeps an earlier message's text.
            row.tag = item.text
            bubble.setBackgroundColor(ContextCompat.getColor(row.context, if (item.isMine) R.color.chat_bubble_mine else R.color.chat_bubble_theirs))
            author.text = item.authorName
            author.visibility = if (item.isMine || item.authorName.isEmpty()) View.GONE else View.VISIBLE
            body.text = item.text
            // No picture for the user's own messages, when avatars are off, or when the image
            // isn't cached. In each case the avatar is hidden.
            val picture = if (avatarEnabled && !item.isMine) MediaCache.getInstance().get(item.avatarPath) else null
            avatar.setImageBitmap(picture)
            avatar.visibility = if (picture != null) View.VISIBLE else View.GONE
            // Cleared first because rows are recycled. FAQ rows are added only for a
            // FaqSuggestionMessage, even if item.faqs has entries for another message type.
            faqs.removeAllViews()
            val message = item.message
            if (message is FaqSuggestionMessage) {
                for (faq in item.faqs) {
                    faqs.addView(TextView(row.context).apply {
                        text = faq.title
                        setOnClickListener { attachmentHelper.onFaqClicked(message, faq) }
                    })
                }
            }
            meta.text = metaText(item)
            // An empty meta text, such as a delivered message with timestamps off, hides the line.
            meta.visibility = if (meta.text.isEmpty()) View.GONE else View.VISIBLE
            row.setOnClickListener { listener.onMessageSent(item, false) }
            row.setOnLongClickListener { view ->
                listener.onMessageLongPressed(message)
                // The position is read when the row is pressed, not at bind, so it follows list
                // changes made since. Returning true consumes the long press.
                listener.onItemLongClick(view, bindingAdapterPosition)
                true
            }
        }

        /**
         * A sending or failed status replaces the time. Otherwise the time follows the device's
         * 12- or 24-hour setting, or is empty when timestamps are off.
         */
        private fun metaText(item: MessageItem): String = when (item.status) {
            MessageStatus.SENDING -> context.getString(R.string.chat_status_sending)
            MessageStatus.UNSENT_RETRYABLE -> context.getString(R.string.chat_status_retry)
            MessageStatus.UNSENT_NOT_RETRYABLE -> context.getString(R.string.chat_status_failed)
            else -> if (timestampEnabled) DateFormat.getTimeFormat(context).format(Date(item.timestamp)) else ""
        }
    }

    companion object {
        /** The attachment type the attach button asks the picker for: any file. */
        const val ATTACHMENT_TYPE_ANY = 0
    }
}
