package flipboard.model

/**
 * A section the first run follows for a new user: one picked in the topic picker, or one of the
 * default sections that the first-launch config lists.
 */
class FirstRunSection : TocSection()
