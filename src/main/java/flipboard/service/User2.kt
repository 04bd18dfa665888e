package flipboard.service

import flipboard.model.FeedItem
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

    /** The services (other than the app's own) the user has signed in to. */
    val serviceAccounts: MutableSet<String> = HashSet()

    /** Authors and items the user muted. */
    val mutedAuthorIds: MutableSet<String> = HashSet()

    val isAnonymous: Boolean
        get() = uid == "0"

    /** Signed in to the service of a section id ("auth/SERVICE/..."), or to that service itself. */
    fun isLoggedInToService(sectionIdOrService: String): Boolean {
        val service = FlipboardManager.instance.serviceOfSection(sectionIdOrService) ?: sectionIdOrService
        return service == "flipboard" && !isAnonymous || service in serviceAccounts
    }

    fun findSectionById(remoteId: String): Section? = findSection(remoteId)

    /** The user's section with this id, or a new one made and added from these facts. */
    fun getOrCreateSection(remoteId: String, feedType: String?, title: String?, service: String?, imageUrl: String?, followed: Boolean): Section =
        findSection(remoteId) ?: Section(TocSection().also {
            it.remoteid = remoteId
            it.feedType = feedType
            it.title = title
            it.service = service
            it.imageURL = imageUrl
        }).also {
            it.isFollowed = followed
            addSection(it)
        }

    /** Whether the user muted the item's author (or, with [checkReferred], the author of the item it refers to). */
    fun isMuted(item: FeedItem, checkReferred: Boolean): Boolean =
        item.authorSectionLink?.remoteid in mutedAuthorIds || checkReferred && item.refersTo?.let { isMuted(it, false) } == true

    fun isItemMuted(item: FeedItem, checkReferred: Boolean): Boolean = isMuted(item, checkReferred)
}
