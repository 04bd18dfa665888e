package res

/** The app's colours (resources and theme attributes) by name (each field is the R value of the same name). */
object Color2 {
    @JvmField val item_background = R.color.item_background
    @JvmField val itemActionBarTextColor = R.color.itemActionBarTextColor
}
