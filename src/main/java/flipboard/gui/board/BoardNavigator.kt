package flipboard.gui.board

import android.app.Activity
import flipboard.activities.GenericActivity
import flipboard.service.Section

/** Opens the screens that arrange a section. */
object BoardNavigator {
    /**
     * Opens the list of page layouts (the templates a section's pages, such as [section]'s, are
     * built from: GenericActivity's type 1); [navFrom] is the screen that asked.
     */
    fun openLayout(activity: Activity, section: Section, navFrom: String) = GenericActivity.start(activity, 1)
}
