package flipboard.service

/** [section] was removed (e.g. its magazine was deleted); screens showing it close. */
class SectionRemovedEvent(user: User2, override val section: Section) : SectionEvent(user, section)
