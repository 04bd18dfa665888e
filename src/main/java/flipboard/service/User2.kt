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

    /** The user's accounts on services, by service id. */
    val accounts = LinkedHashMap<String, Account>()

    /** The user's account on [service], if signed in there. */
    fun findAccount(service: String): Account? = accounts[service]

    /** Who the user is, for reports: uid, accounts and how many sections. */
    fun userInfo(): String = "uid=$uid, accounts=${accounts.keys}, sections=${sections.size}"
}
