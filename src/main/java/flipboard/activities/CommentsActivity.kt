package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.commentary2.CommentaryLauncher
import commentary.CommentaryComposeBottomSheet
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** The comments of an item: its thread, with the entry form to post a comment or a reply. */
class CommentsActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val section = intent.getStringExtra(EXTRA_SECTION_ID)?.let { FlipboardManager.instance.user.findSection(it) }
        val item = intent.getStringExtra(EXTRA_ITEM_ID)?.let { section?.findItem(it) }
        if (item == null) {
            finish()
            return
        }
        // The sheet's thread and entry form, as this screen's content (a dialog fragment in a container shows no dialog).
        CommentaryLauncher.setUpRepository(this, section!!, item, intent.getStringExtra("extra_nav_from") ?: "comments")
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(android.R.id.content, CommentaryComposeBottomSheet(), "commentaryBottomSheet").commit()
    }

    companion object {
        const val EXTRA_SECTION_ID = "extra_section_id"
        const val EXTRA_ITEM_ID = "extra_item_id"

        fun buildCommentsIntent(
            context: Context, section: Section?, item: FeedItem?, navFrom: String?, useResultActivity: Boolean,
            filter: UsageEvent.Filter?
        ): Intent = Intent(context, CommentsActivity::class.java).apply {
            putExtra(EXTRA_SECTION_ID, section?.remoteId)
            putExtra(EXTRA_ITEM_ID, item?.id)
            putExtra("extra_nav_from", navFrom)
            filter?.let { putExtra("flipboard_filter", it.value) }
        }

        /** [buildCommentsIntent] under the name the commentary launcher calls. */
        fun createIntent(context: Context, section: Section?, item: FeedItem?, navFrom: String?, useResultActivity: Boolean, filter: UsageEvent.Filter?) =
            buildCommentsIntent(context, section, item, navFrom, useResultActivity, filter)
    }
}
