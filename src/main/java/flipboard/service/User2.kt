package flipboard.service

import events.EventBus
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.UserState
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

    /** The user's section with this id, else a new section made from these facts (added to the user when [addToUser]). */
    fun findOrCreateSection(remoteId: String?, feedType: String?, title: String?, service: String?, imageUrl: String?, addToUser: Boolean): Section {
        remoteId?.let { id -> findSection(id)?.let { return it } }
        val section = Section(TocSection().also {
            it.remoteid = remoteId
            it.feedType = feedType
            it.title = title
            it.service = service
            it.imageURL = imageUrl
        })
        if (addToUser) addSection(section)
        return section
    }

    /** The section links the user removed from their feed. */
    val removedSectionLinks: MutableList<FeedSectionLink> = ArrayList()

    /** Removes the link from the user's feed: it is remembered as removed and its section is dropped. */
    fun removeSectionLink(link: FeedSectionLink) {
        removedSectionLinks.add(link)
        sections.removeAll { it.remoteId == link.remoteid }
    }

    /** The user's accounts, by service id. */
    val accounts: MutableMap<String, Account> = HashMap()

    /** The user's account on the service with this id, or null. */
    fun getAccount(serviceId: String?): Account? = serviceId?.let { accounts[it] }

    /** Not signed in to the app's own service. */
    val isAnonymous: Boolean
        get() = uid == "0"

    /** Whether the user reads through the briefing app. */
    var isBriefingPlus: Boolean = false

    /** The authors whose items and comments the user doesn't want to see. */
    val mutedAuthors: MutableList<UserState.TargetAuthor> = ArrayList()

    /** Mutes these authors (each once) and tells the listeners. */
    fun muteAuthors(authors: List<UserState.TargetAuthor>) {
        for (author in authors) {
            if (mutedAuthors.none { it.authorID == author.authorID && it.serviceName == author.serviceName }) mutedAuthors.add(author)
        }
        statusEvents.post(StatusEvent(StatusType.MUTED_AUTHORS, authors))
    }

    /**
     * Follows [section]: it joins the user's sections; [from] says where the follow was started. The
     * flags and the remaining values (ad tracking) are kept by the caller's form only.
     */
    fun followSection(section: Section, notify: Boolean, save: Boolean, from: String?, adMetric: String?, ad: Any?, filter: Any?, extra: Any?) {
        addSection(section)
        if (notify) statusEvents.post(StatusEvent(StatusType.FOLLOWED_SECTION, section))
    }

    /** Whether the user has liked or flipped anything yet. */
    var likedAny: Boolean = false
        private set
    var flippedAny: Boolean = false
        private set

    fun setHasLiked(liked: Boolean) {
        if (liked) likedAny = true
    }

    fun setHasFlipped(flipped: Boolean) {
        if (flipped) flippedAny = true
    }

    /** The items the user hid. */
    val hiddenItems: MutableList<FeedItem> = ArrayList()

    fun hideItem(item: FeedItem) {
        hiddenItems.add(item)
        itemEvents.post(ItemHiddenEvent(item))
    }

    /** Whether the user's magazines are to be fetched again. */
    var magazinesNeedRefresh: Boolean = false
        private set

    fun setNeedsRefresh(refresh: Boolean) {
        magazinesNeedRefresh = refresh
    }

    /** What happened to the user's state. */
    enum class StatusType { FLAGGED_ITEM, MUTED_AUTHORS, FOLLOWED_SECTION }

    class StatusEvent(val type: StatusType, val subject: Any?)

    val statusEvents = EventBus<StatusEvent>()

    /** What happened to an item of the user's feeds. */
    open class ItemEvent(val item: FeedItem)

    class ItemHiddenEvent(item: FeedItem) : ItemEvent(item)

    /** An item was removed from a magazine; [messageRes] is the text to tell the user. */
    class ItemRemovedEvent(item: FeedItem, val messageRes: Int) : ItemEvent(item)

    val itemEvents = EventBus<ItemEvent>()
}
