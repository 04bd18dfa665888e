package flipboard.gui.board

import android.content.Context
import android.view.View
import flipboard.gui.BaseItemView
import flipboard.gui.TopicTagView
import flipboard.model.TopicInfo

/**
 * Controls how topic tags are laid out into rows.
 * Handles state based display, such as loading and displaying real data.
 */
class TopicTagRowsController(context: Context, private val maxTopicsPerRow: Int) {

    /**
     * The states the topic list can be in.
     */
    enum class TopicListState {
        /**
         * HIDE_ALL yields no rows at all.
         */
        TOPICS_LIST, LOADING, HIDE_ALL
    }

    /**
     * The different rows to display.
     */
    sealed class TopicRowItem(val type: Int) {
        companion object {
            const val ROW_TYPE_TOPIC = 0
            const val ROW_TYPE_LOADING = 1
        }
        /**
         * A single shared instance is held in loadingItems.
         */
        class LoadingRow : TopicRowItem(ROW_TYPE_LOADING)


        /**
         * Represents a row of 1+ topics, as determined by the [maxTopicsPerRow] in [TopicTagRowsController].
         */
        class TopicRow(maxTopicsPerRow: Int) : TopicRowItem(ROW_TYPE_TOPIC) {
            /**
             * Presized to the row's maximum number of topics.
             */
            val topics: MutableList<TopicInfo> = ArrayList(maxTopicsPerRow)
            var width: Int = 0
        }
    }

    /**
     * measureView takes the first tag view of this layout, so it must hold at least one.
     */
    private val rowLayout = TopicRowLayout(context, maxTopicsPerRow)
    var state = TopicListState.TOPICS_LIST

    // Lets us measure new view sizes as we layout the topic rows with real data
    private val measureView = rowLayout.topicTagViews[0] as TopicTagView

    private val loadingItems = listOf(TopicRowItem.LoadingRow())
    private val topicRows = mutableListOf<TopicRowItem.TopicRow>()

    /**
     * @return the list of [TopicRowItem]s, based on the current [state]
     */
    fun getRows(): List<TopicRowItem> {
        return when (state) {
            TopicListState.HIDE_ALL -> emptyList()
            TopicListState.LOADING -> loadingItems
            // Returns the live list, so rows appended later by layoutTopics show up in it.
            TopicListState.TOPICS_LIST -> topicRows
        }
    }

    /**
     * Measures the widths of the topic tag views and
     * adds all of the rows to be called via [getRows].
     */
    fun layoutTopics(topics: List<TopicInfo>) {
        // Works on a copy, so the caller's list is untouched. Rows are appended to any rows
        // already present.
        val mutableTopics = topics.toMutableList()
        // Ends because each fillRow removes at least one topic: a topic that is too wide is
        // dropped, and any other fits an empty row.
        while (mutableTopics.isNotEmpty()) {
            val row = fillRow(mutableTopics)
            if (row.topics.isNotEmpty()) {
                topicRows += row
            }
        }
    }

    /**
     * Fills a row with topics. Removes topics from the given list as they are added to the row
     * or found too wide to display. Returns when the row is full or when the list is empty.
     */
    private fun fillRow(remainingTopics: MutableList<TopicInfo>): TopicRowItem.TopicRow {
        val row = TopicRowItem.TopicRow(maxTopicsPerRow)
        val itemsToRemove = mutableListOf<TopicInfo>()
        // Removal waits until after the loop because changing the list while iterating would
        // throw.
        for (topic in remainingTopics) {
            if (row.topics.size >= maxTopicsPerRow) {
                break
            }
            val topicText = topic.title
            measureView.setTopicText(topicText)
            // UNSPECIFIED yields the tag's natural width.
            measureView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val measuredWidth = BaseItemView.getMeasuredWidthWithMargins(measureView)

            // A topic wider than a whole row could never be placed, so it is dropped entirely.
            if (measuredWidth > rowLayout.totalAvailableWidthForTopicTagViews) {
                // This is not a valid topic to display, and should not be in the list
                itemsToRemove += topic
                continue
            }

            // For example, with 300 available, a row at 200 and a topic of 120 give 320, so the
            // row is full and the topic waits for the next row.
            val newWidth = row.width + measuredWidth
            if (newWidth <= rowLayout.totalAvailableWidthForTopicTagViews) {
                itemsToRemove += topic
                row.topics += topic
                row.width = newWidth
            } else {
                // Row is full
                break
            }
        }
        // removeAll also drops any later entries equal to a removed topic.
        remainingTopics.removeAll(itemsToRemove)
        return row
    }
}
