/*
 * Builds the title and the two buttons once, when the sheet is made, and sends each tap to a
 * private action. The expand callback is kept apart from the view and may be set after it. Sharing
 * also records a usage event that carries the screen the sheet was reached from and the filter.
 */
package flipboard.gui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R
import usage.UsageHelper
import util.getColorCompat

/**
 * The sheet shown under an item's preview to pass the item on: its title, and buttons to share its
 * address through another app or copy it. Each action closes the sheet ([onDone]); a tap on the
 * title asks for the sheet to expand.
 */
class ItemShareSheet(
    private val activity: FlipboardActivity,
    private val section: Section?,
    private val item: FeedItem,
    private val magazine: Any?,
    private val navFrom: String,
    private val onDone: () -> Unit,
    private val isExternal: Boolean,
    private val filter: UsageEvent.Filter?,
) {
    /**
     * Null until setOnExpandRequested is called. The title's click reads it only at tap time, so
     * setting it later still works, and a tap before then does nothing.
     */
    private var onExpandRequested: (() -> Unit)? = null

    val view: View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(activity.getColorCompat(R.color.share_item_background))
        addView(TextView(activity).apply {
            // Falls back to the item's address when there is no stripped title.
            text = item.strippedTitle ?: item.sourceURL
            setOnClickListener { onExpandRequested?.invoke() }
        })
        addView(Button(activity).apply {
            setText(R.string.share_sheet_title)
            setOnClickListener { shareLink() }
        })
        addView(Button(activity).apply {
            setText(R.string.copy_link_button)
            setOnClickListener { copyLink() }
        })
    }

    fun setOnExpandRequested(listener: () -> Unit) {
        onExpandRequested = listener
    }

    private fun shareLink() {
        // With no address, nothing is sent and no event is recorded, but the sheet still closes.
        val url = item.sourceURL ?: return onDone()
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_sheet_title)))
        // Recorded as soon as the chooser opens, whether or not the user finishes sharing.
        UsageHelper.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.share, section, item, null)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
        onDone()
    }

    private fun copyLink() {
        val url = item.sourceURL
        if (url != null) {
            // The clip is labelled with the item's full title.
            activity.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(item.title, url))
            activity.toast.showSuccess(activity.getString(R.string.link_copied))
        }
        // Closes the sheet in every case, even when there was no address to copy.
        onDone()
    }
}
