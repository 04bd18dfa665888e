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

    /** The user's accounts as the server sent them, the app's own ("flipboard") among them. */
    var myServices: List<flipboard.model.UserService> = emptyList()

    /** The user's magazines as the server sent them. */
    var magazines: List<flipboard.model.Magazine> = emptyList()

    /** The account of [service] (e.g. "flipboard"), or null when the user has none. */
    fun getAccount(service: String): Account? = myServices.firstOrNull { it.service == service }?.let { Account(it) }

    /** The same as [getAccount]. */
    fun findAccount(service: String): Account? = getAccount(service)

    /** No one is signed in (the user id is "0"). */
    fun isAnonymous(): Boolean = uid == "0"

    /** The username of the user's [service] account. */
    fun getUsernameForService(service: String): String? = getAccount(service)?.username

    /** Whether the user's own account is private. */
    val isPrivate: Boolean
        get() = myServices.firstOrNull { it.service == "flipboard" }?.privateAccount ?: false
}
