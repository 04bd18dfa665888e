package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.Section
import wn.m_2

/** Refreshes the sections the user follows, and keeps the home screen sections (the favorites). */
object SectionRefresher {
    /** A stream that hands on the current user's sections to refresh, then completes. */
    @JvmStatic
    fun instance(): m_2<List<Section>> = m_2.V { FlipboardManager.instance.user.getSections() }

    /** How many sections the home screen holds. */
    fun getFavoritesCount(): Int = FlipboardManager.instance.user.favorites.size

    /**
     * Adds [sections] (skipping nulls and those already there) to the end of the home screen, when
     * subscribed; emits how many were added. [navFrom] says where the user chose them.
     */
    fun addSectionsToFavorites(sections: List<Section?>, navFrom: String): m_2<Int> = m_2.V {
        val user = FlipboardManager.instance.user
        var added = 0
        synchronized(user.favorites) {
            for (section in sections) {
                if (section != null && user.favorites.none { it.remoteId == section.remoteId }) {
                    user.addSection(section)
                    user.favorites.add(section)
                    added++
                }
            }
        }
        added
    }

    /** Adds one section to the home screen; emits whether it was added. */
    fun addSectionToHome(section: Section, navFrom: String): m_2<Boolean> =
        m_2(addSectionsToFavorites(listOf(section), navFrom).map { it > 0 })
}
