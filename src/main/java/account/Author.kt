package account

/** The author a reply is sent as, as the host app names it: [id] and display [name]. */
class Author(@JvmField val id: String, @JvmField val name: String)
