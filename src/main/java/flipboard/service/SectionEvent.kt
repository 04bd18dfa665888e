package flipboard.service

/**
 * An event about the [user]'s sections (posted on the user's event bus): which user, and the
 * section it concerns, if one.
 */
open class SectionEvent(open val user: User2, open val section: Section?)
