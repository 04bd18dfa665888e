package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val item_removed_from_magazine = R.string.item_removed_from_magazine
    @JvmField val remove_item_from_magazine_failed = R.string.remove_item_from_magazine_failed
}
