package messages

/** An FAQ article the user chose to refer to in the reply: its [id] and [title]. */
class FaqItem(@JvmField val id: String, @JvmField val title: String)
