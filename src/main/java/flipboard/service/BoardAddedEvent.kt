package flipboard.service

/** Posted on the user's event bus when [user] made a new board, [boardId] being its section id. */
class BoardAddedEvent(user: User2, val boardId: String) : SectionEvent(user, null)
