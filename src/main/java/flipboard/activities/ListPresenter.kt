package flipboard.activities

import android.content.Intent
import android.view.View
import android.widget.ListView

/** The debug page of the feed's page layouts: each with its description and previews. */
class ListPresenter(private val activity: FlipboardActivity) : GenericActivity.Presenter {
    override val pageName = "page_templates"

    override val title = "Page templates"

    override fun createContentView(): View {
        val adapter = SectionPageTemplateAdapter(activity)
        return ListView(activity).apply {
            this.adapter = adapter
            onItemClickListener = adapter
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}
