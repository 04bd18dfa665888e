/*
 * List entry holding a section title, tagged with the HEADER view type.
 */
package flipboard.activities

class HeaderItem(val title: String) : ListItem(ItemViewType.HEADER)
