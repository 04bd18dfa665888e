package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.Section
import wn.m_2

/** Refreshes the sections the user follows. */
object SectionRefresher {
    /** A stream that hands on the current user's sections to refresh, then completes. */
    @JvmStatic
    fun instance(): m_2<List<Section>> = m_2.V { FlipboardManager.instance.user.getSections() }
}
