package flipboard.activities

/** The kinds of rows of the video feed (see ListItem). */
enum class ItemViewType { HEADER, NO_MORE_VIDEOS, VIDEO_ITEM }
