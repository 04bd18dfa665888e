package flipboard.gui

import android.view.View

/** A page of a tabbed screen: its view, and what it does when it leaves or is asked to open a tab. */
interface TabPage {
    val view: View

    fun onPause()

    /** Shows the tab named [tabName] (if it has one), reached from [navFrom]. */
    fun openTab(tabName: String?, navFrom: String?)
}
