package flipboard.service

/** The user started or stopped following [section] (see [Section.isFollowed]). */
class FollowingChanged(user: User2, override val section: Section) : SectionEvent(user, section)
