package messages

/** A piece of linked content shown in a message (a card with a [title] that opens [url]). */
class ContentItem(@JvmField val title: String, @JvmField val url: String)
