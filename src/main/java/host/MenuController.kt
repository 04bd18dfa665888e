package host

/** The host's menu for the conversation screen. */
fun interface MenuController {
    /** Shows or hides the menu items named by [flags]' keys. */
    fun updateMenuItems(flags: Map<String, Boolean>)
}
