package flipboard.social

import android.content.Context
import android.content.Intent
import flipboard.activities.ShareActivity
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.service.Section

/** Shares an item of a section (its title and link) through the apps the reader picks. */
class IntentShareActivity : ShareActivity() {
    companion object {
        fun buildIntent(context: Context, section: Section, item: PostItem<FeedItem>, navFrom: String): Intent =
            Intent(context, IntentShareActivity::class.java).apply {
                putExtra(Intent.EXTRA_TEXT, item.sourceUrl)
                putExtra(Intent.EXTRA_SUBJECT, item.legacyItem.title)
                putExtra("extra_section_id", section.remoteId)
                putExtra("flipboard.extra.navigating.from", navFrom)
            }
    }
}
