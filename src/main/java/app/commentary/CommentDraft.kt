package app.commentary

/** The comment being written: the same thing as [MentionsString]. */
typealias CommentDraft = MentionsString
