package flipboard.service

/** Events about the user's boards on [User2.eventBus]: a board was removed or changed. */
sealed class BoardUpdatedEvent(user: User2, section: Section?) : SectionEvent(user, section)

/** The board [section] was removed. */
class SectionItemEvent(user: User2, section: Section?) : BoardUpdatedEvent(user, section)

/** The board [section] changed; whoever shows it fetches its info anew. */
class SectionUpdatedEvent(user: User2, override val section: Section) : BoardUpdatedEvent(user, section)
