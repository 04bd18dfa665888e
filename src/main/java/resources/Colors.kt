/*
 * Names the comment sheet's colour resource ids as static int fields. Each is an id to resolve
 * through a Context, not a colour value.
 */
package resources

/** Colour resources of the comment sheet. */
object Colors {
    @JvmField val surface = R.color.surface
    @JvmField val header = R.color.header
    @JvmField val primaryText = R.color.primaryText
    @JvmField val secondaryText = R.color.secondaryText
    @JvmField val tertiaryText = R.color.tertiaryText
    @JvmField val iconTint = R.color.iconTint
    @JvmField val linkColor = R.color.linkColor
}
