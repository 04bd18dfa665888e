/*
 * Builds the body of a topic-picking dialog: a title, a message, two buttons and a grid of topic
 * tags backed by a TopicTagAdapter. The adapter reports selection changes through
 * onSelectionChanged, which gates the positive button. The dialog sets the texts, calls
 * showChoices with the topics, then reads sectionList and userSelectedChoices.
 */
package app.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import flipboard.gui.TopicTagAdapter
import flipboard.gui.bindView
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager

class TopicPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), TopicTagAdapter.SelectionListener {
    private val choiceListView by bindView<RecyclerView>(R.id.spinner_options_list)
    val recyclerAdapter = TopicTagAdapter(this)

    /**
     * The dialog's title text view.
     */
    val titleTextView: TextView

    /**
     * The dialog's message text view.
     */
    val messageTextView: TextView

    /**
     * The dialog's positive button.
     */
    val positiveButton: TextView

    /**
     * The dialog's negative button.
     */
    val negativeButton: TextView

    /**
     * An empty selection disables the positive button and dims it to 0.3 alpha, so the dialog
     * cannot be confirmed with nothing chosen. Any non-empty set restores full opacity.
     */
    override fun onSelectionChanged(selections: Set<TopicInfo>) {
        if (!selections.isEmpty()) {
            positiveButton.isEnabled = true
            positiveButton.alpha = 1.0f
        } else {
            positiveButton.isEnabled = false
            positiveButton.alpha = 0.3f
        }
    }

    fun showChoices(choices: List<TopicInfo>) {
        val topicChoiceBundle = choices

        choiceListView.visibility = View.VISIBLE
        recyclerAdapter.submitList(topicChoiceBundle)
        // After each new list the button returns to its empty-selection state. Later selections,
        // including any the adapter preselects, re-enable it through this listener.
        onSelectionChanged(emptySet())
    }

    val sectionList: List<TopicInfo>
        get() = recyclerAdapter.currentList
    /**
     * Returns the set of choices the user has chosen.

     * @return The chosen choices.
     */
    val userSelectedChoices: Set<TopicInfo>
        get() = recyclerAdapter.getSelectedTopics()

    init {
        // Inflate the layout
        inflate(context, R.layout.topic_picker_dialog, this)

        titleTextView = findViewById<TextView>(R.id.title)
        messageTextView = findViewById<TextView>(R.id.message)
        positiveButton = findViewById<TextView>(R.id.button1)
        negativeButton = findViewById<TextView>(R.id.button2)
        positiveButton.typeface = FlipboardManager.instance.getLightFont()
        negativeButton.typeface = FlipboardManager.instance.getLightFont()
        // In HORIZONTAL orientation the three spans are rows, so tags fill three rows and the list
        // scrolls sideways.
        choiceListView.layoutManager = StaggeredGridLayoutManager(/* spanCount = */3,
        /* orientation = */StaggeredGridLayoutManager.HORIZONTAL)
        choiceListView.adapter = recyclerAdapter
    }
}
