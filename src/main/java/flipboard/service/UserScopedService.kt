package flipboard.service

/**
 * A user event that is about the user as a whole (no section), e.g. their notifications changed.
 * Only the user is supplied; the section is always null.
 */
class UserScopedService(user: User2) : SectionEvent(user, null)
