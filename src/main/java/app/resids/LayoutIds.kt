package app.resids

import app.R

/** Layouts of the chat's screens (each field is the R value of the layout). */
object LayoutIds {
    @JvmField val conversationFragment = R.layout.chat_conversation_fragment
}
