package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.Section
import wn.m_2

/** Keeps the user's home screen sections (the favorites): counts them and adds to them. */
object SectionRefresher {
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
