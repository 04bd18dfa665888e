package flipboard.service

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

    private val magazineList = ArrayList<flipboard.model.Magazine>()
    private val contributorMagazineList = ArrayList<flipboard.model.Magazine>()

    /** The magazines the user owns. */
    val magazines: List<flipboard.model.Magazine>
        get() = magazineList

    /** Other people's magazines the user contributes to. */
    val contributorMagazines: List<flipboard.model.Magazine>
        get() = contributorMagazineList

    /** The user's name as others see it; empty until known. */
    var displayName: String = ""

    /** The user's avatar, or null when they have none. */
    var avatarUrl: String? = null

    /** Adds a magazine the user made (or replaces the copy with the same id). */
    fun addMagazine(magazine: flipboard.model.Magazine) {
        magazineList.removeAll { it.remoteid == magazine.remoteid }
        magazineList.add(magazine)
    }

    /** Puts an edited magazine in place of the user's copy with the same id. */
    fun updateMagazine(magazine: flipboard.model.Magazine) {
        val index = magazineList.indexOfFirst { it.remoteid == magazine.remoteid }
        if (index >= 0) magazineList[index] = magazine else magazineList.add(magazine)
    }
}
