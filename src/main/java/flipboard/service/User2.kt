package flipboard.service

import flipboard.model.FeedSectionLink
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
}
