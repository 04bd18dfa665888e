package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import wn.m_2

/** Changes which sections the user follows on the home screen. */
object SectionRefresher {
    /**
     * Puts [section] among the user's followed sections (once) and reports the follow with
     * [navFrom]; emits the section when done.
     */
    fun addSection(section: Section, navFrom: String): m_2<Section> = m_2.V {
        FlipboardManager.instance.user.addSection(section)
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
        section
    }
}
