package app.melsarix

import android.content.Intent
import android.graphics.Color
import app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.OverflowMenu
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** The menu entries and tile colours that every tile of the profile grid shares. */
object MenuActions {
    /** Tile colours, taken in turn by position. */
    private val tileColors = intArrayOf(
        Color.rgb(0x5C, 0x6B, 0xC0),
        Color.rgb(0x26, 0xA6, 0x9A),
        Color.rgb(0xEF, 0x6C, 0x00),
        Color.rgb(0x8E, 0x24, 0xAA)
    )

    /** The tile colours (a copy). */
    fun colors(): IntArray = tileColors.copyOf()

    /**
     * Adds the entries every tile has to [menu]: "Share" (unless not [includeShare]), which offers
     * the section's title and id to the apps that take text; [method] and [navFrom] go with it.
     */
    fun populate(
        menu: OverflowMenu,
        activity: FlipboardActivity,
        section: Section,
        method: UsageEvent.MethodEventData,
        navFrom: String,
        includeShare: Boolean = true
    ) {
        if (!includeShare) return
        menu.addItem(R.string.share_section) {
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, section.title)
                .putExtra(Intent.EXTRA_TEXT, listOfNotNull(section.title, section.remoteId).joinToString(" "))
                .putExtra("method", method.name)
                .putExtra("nav_from", navFrom)
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_section)))
        }
    }
}
