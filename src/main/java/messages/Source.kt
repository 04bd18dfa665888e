package messages

/** What changed the screen's layout. */
enum class Source { KEYBOARD, WINDOW }
