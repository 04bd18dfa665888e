package commentary

/** An overflow menu entry as the comment views name it: the same thing as [OverflowMenuOption]. */
typealias ActionHolder = OverflowMenuOption
