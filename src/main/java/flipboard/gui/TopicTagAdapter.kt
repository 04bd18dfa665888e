/*
 * Adapter for a list of selectable topic tags that keeps the chosen topics itself, so selection
 * survives rebinding and list updates. A tap toggles a topic, subject to an optional limit, and
 * every toggle attempt is reported to the listener with the current set. The setters only affect
 * later binds and taps.
 */
package flipboard.gui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import flipboard.model.TopicInfo
import ql.Layout

class TopicTagAdapter(private val selectionListener: SelectionListener?)
    : ListAdapter<TopicInfo, TopicTagViewHolder>(TopicInfoDiffCallback()) {
    /**
     * Insertion order is kept, so first() is the topic selected longest ago.
     */
    private val selectedTopics: MutableSet<TopicInfo> = LinkedHashSet()
    private var maxSelections: Int? = null
    private var onLimitReached: ((String) -> Unit)? = null
    private var preselectFirst = false
    private var autoSelected = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicTagViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val topicView = inflater.inflate(Layout.topic_tag, parent, false) as TopicTagView
        return TopicTagViewHolder(topicView)
    }

    override fun onBindViewHolder(holder: TopicTagViewHolder, position: Int) {
        val topicInfo = getItem(position)
        holder.topicTagView.apply {
            setTopicText(topicInfo.title)
            setSelected(selectedTopics.contains(topicInfo))
            setOnClickListener {
                toggleSelection(holder, topicInfo)
            }
        }
        // This happens once per adapter: the first bind of position 0 after preselectFirst is set
        // toggles that topic, which selects it if it was not already chosen.
        if (preselectFirst && !autoSelected && position == 0) {
            autoSelected = true
            toggleSelection(holder, topicInfo)
        }
    }

    private fun toggleSelection(holder: TopicTagViewHolder, topicInfo: TopicInfo) {
        val maxSelections = maxSelections
        // The limit blocks only adding. With a limit of 3 and 3 chosen, tapping an unselected tag
        // reports the oldest choice's title and changes nothing, while tapping a selected tag
        // still removes it.
        if (maxSelections != null && !holder.topicTagView.isSelected && selectedTopics.size + 1 > maxSelections) {
            onLimitReached?.invoke(selectedTopics.first().title)
        } else {
            if (selectedTopics.contains(topicInfo)) {
                selectedTopics.remove(topicInfo)
                holder.topicTagView.setSelected(false)
            } else {
                selectedTopics.add(topicInfo)
                holder.topicTagView.setSelected(true)
            }
        }
        // Called even when the limit blocked the tap.
        selectionListener?.onSelectionChanged(selectedTopics)
    }

    fun setPreselectFirst(preselectFirst: Boolean) {
        this.preselectFirst = preselectFirst
    }

    fun setMaxSelections(maxSelections: Int?) {
        this.maxSelections = maxSelections
    }

    fun setOnLimitReached(onLimitReached: ((String) -> Unit)?) {
        this.onLimitReached = onLimitReached
    }

    /**
     * Returns the live set, which changes with later taps.
     */
    fun getSelectedTopics(): Set<TopicInfo> = selectedTopics

    interface SelectionListener {
        fun onSelectionChanged(selected: Set<TopicInfo>)
    }
}
