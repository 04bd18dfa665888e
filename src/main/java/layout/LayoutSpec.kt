package layout

/** The conversation screen's layout. */
object LayoutSpec {
    /** How much room the screen has: COMPACT (the keyboard or a split window takes room) or EXPANDED. */
    enum class Mode { COMPACT, EXPANDED }
}
