/*
 * A list row of view type 0 with an optional action.
 */
package flipboard.gui.section

class ActionRow(val title: String?, val actionName: String? = null, val doAction: () -> Unit = {}) :
        ViewTypeItem(0)
