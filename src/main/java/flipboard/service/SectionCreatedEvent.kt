package flipboard.service

/**
 * The user made [section] (a magazine) for the topic [magazineId]; the home screen then files it
 * on the user's board of that topic.
 */
class SectionCreatedEvent(user: User2, override val section: Section, val magazineId: String) : SectionEvent(user, section)
