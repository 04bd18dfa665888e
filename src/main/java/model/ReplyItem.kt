package model

/** A suggested reply (a smart intent) the user can send with one tap: its [text]. */
class ReplyItem(@JvmField val text: String)
