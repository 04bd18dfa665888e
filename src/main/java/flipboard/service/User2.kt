package flipboard.service

import flipboard.model.TocSection

/**
 * The signed-in (or anonymous) user: their id and the sections they follow.
 */
class User2(val uid: String) {
    private val sections = ArrayList<Section>()

    fun getSections(): List<Section> = sections

    fun findSection(remoteId: String): Section? = sections.firstOrNull { it.remoteId == remoteId }

    fun getSectionById(remoteId: String): Section? = findSection(remoteId)

    fun addSection(section: Section) {
        if (findSection(section.remoteId) == null) sections.add(section)
    }

    /** The user's accounts on services, by service id. */
    val accounts = LinkedHashMap<String, Account>()

    /** The user's account on [service], if signed in there. */
    fun findAccount(service: String): Account? = accounts[service]

    /** Who the user is, for reports: uid, accounts and how many sections. */
    fun userInfo(): String = "uid=$uid, accounts=${accounts.keys}, sections=${sections.size}"

    /** Set when the user's sections and shares belong in the full app rather than this one. */
    var redirectToFullApp = false

    /** Whether links and shares go to the full app (or its store page) instead of this app. */
    fun redirectsToFlipboard(): Boolean = redirectToFullApp

    /** The sections on the home screen (the favorites), in order. */
    val favorites = ArrayList<Section>()

    /** The user's section [remoteId], or a new one (added to the user's sections when [add]). */
    fun findOrCreateSection(remoteId: String, feedType: String?, title: String?, service: String?, imageURL: String?, add: Boolean): Section =
        findSection(remoteId) ?: Section(TocSection().also {
            it.remoteid = remoteId
            it.feedType = feedType
            it.title = title
            it.imageURL = imageURL
        }).also { if (add) addSection(it) }

    /**
     * Follows [section] (from [navFrom]); [notify] and [save] say whether listeners hear of it and
     * whether this is the last of a batch; [onAdded] runs once it is in the user's sections.
     */
    fun addSection(section: Section?, notify: Boolean, save: Boolean, navFrom: String, referrer: String?, onAdded: (() -> Unit)?) {
        if (section == null) return
        addSection(section)
        onAdded?.invoke()
    }
}
