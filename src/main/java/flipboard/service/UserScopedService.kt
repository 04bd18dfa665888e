package flipboard.service

/**
 * Only the user is supplied; the second base argument is always null.
 */
class UserScopedService(user: User2) : UserBaseService(user, null)
