package res

/** The app's layout by name (each field is the R value of the same name). */
object Layout {
    @JvmField val activity_home_carousel = R.layout.activity_home_carousel
    @JvmField val board_item_view = R.layout.board_item_view
}
