package flipboard.activities

import android.content.Intent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import flipboard.service.FlipboardManager
import util.dpToPx

/** The debug page of the user's content: each section they have, with its items and fetch state. */
class ContentPresenter(private val activity: FlipboardActivity) : GenericActivity.Presenter {
    override val pageName = "content"

    override val title = "Content"

    override fun createContentView(): View {
        val sections = FlipboardManager.instance.user.getSections()
        val text = if (sections.isEmpty()) "No sections" else sections.joinToString("\n") { section ->
            val state = when {
                section.isFetching -> "fetching"
                section.isLoaded -> "loaded"
                else -> "not fetched"
            }
            "${section.title ?: section.remoteId}: ${section.items.size} items, $state${if (section.isFollowed) ", followed" else ""}"
        }
        val padding = activity.dpToPx(16f)
        return ScrollView(activity).apply {
            addView(TextView(activity).apply {
                this.text = text
                setPadding(padding, padding, padding, padding)
            })
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}
