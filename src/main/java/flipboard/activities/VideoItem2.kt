/*
 * List entry wrapping a VideoUrlItem of FeedItem, with the VIDEO_ITEM view type.
 */
package flipboard.activities

import flipboard.model.FeedItem
import flipboard.model.VideoUrlItem

class VideoItem2(val videoItem: VideoUrlItem<FeedItem>) : ListItem(ItemViewType.VIDEO_ITEM)
