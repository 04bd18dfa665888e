package app.resids

import app.R

/** Strings of the chat's screens (each field is the R value of the string). */
object StringIds {
    @JvmField val downloadStarted = R.string.chat_download_started
    @JvmField val copy = R.string.chat_copy
    @JvmField val conversationTitle = R.string.chat_conversation_title
}
