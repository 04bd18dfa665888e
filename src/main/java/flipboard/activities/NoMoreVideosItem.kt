/*
 * Stateless list entry with the NO_MORE_VIDEOS view type; it carries no data.
 */
package flipboard.activities

class NoMoreVideosItem : ListItem(ItemViewType.NO_MORE_VIDEOS)
