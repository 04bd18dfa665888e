package flipboard.gui

import androidx.recyclerview.widget.RecyclerView

/** Holds one [TopicTagView] of a topic list. */
class TopicTagViewHolder(val topicTagView: TopicTagView) : RecyclerView.ViewHolder(topicTagView)
