package resources

/** Colour attributes by name (each field is the R value of the same name). */
object Color2 {
    @JvmField val icon_tint = R.attr.icon_tint
}
