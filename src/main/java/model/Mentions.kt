package model

/** A comment's text with the mentions in it: the same thing as [app.commentary.MentionsString]. */
typealias Mentions = app.commentary.MentionsString
