package flipboard.gui.section

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.R
import flipboard.gui.board.SectionMenuActions
import flipboard.model.ValidSectionLink
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * A topic's overflow menu, titled by the topic ([parentSection] when the shown section is one of
 * its subsections): the section's actions, then its [subsectionLinks], which open through
 * [onSubsectionClicked] (listed only when it is given).
 */
class SectionMenu(
    private val activity: Activity,
    private val section: Section,
    private val parentSection: Section?,
    private val subsectionLinks: List<ValidSectionLink>?,
    private val onSubsectionClicked: ((ValidSectionLink) -> Unit)?
) {
    fun show() {
        val links = if (onSubsectionClicked != null) subsectionLinks.orEmpty() else emptyList()
        val entries = listOf(activity.getString(R.string.section_menu_actions)) + links.map { it.title ?: it.remoteId }
        AlertDialog.Builder(activity)
            .setTitle((parentSection ?: section).title)
            .setItems(entries.toTypedArray()) { _, which ->
                if (which == 0) SectionMenuActions.show(activity, section, UsageEvent.MethodEventData.overflow_menu, "layout_nav_bar")
                else onSubsectionClicked?.invoke(links[which - 1])
            }
            .show()
    }
}
