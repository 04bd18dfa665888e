package resources

/** Icon drawables of the comment sheet. */
object Icons {
    @JvmField val clear = R.drawable.clear
    @JvmField val more = R.drawable.more
    @JvmField val reply = R.drawable.reply
    @JvmField val replyActive = R.drawable.reply_active
}
