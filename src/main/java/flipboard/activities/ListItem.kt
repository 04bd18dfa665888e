/*
 * Base of the closed set of list entries, each carrying its own ItemViewType.
 */
package flipboard.activities

sealed class ListItem(val viewType: ItemViewType)
