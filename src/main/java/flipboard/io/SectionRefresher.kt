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
     * subscribed, following those not followed yet; stores them and emits how many were added.
     * [navFrom] says where the user chose them.
     */
    fun addSectionsToFavorites(sections: List<Section?>, navFrom: String): m_2<Int> = m_2.V {
        val user = FlipboardManager.instance.user
        var added = 0
        synchronized(user.favorites) {
            for (section in sections) {
                if (section != null && user.favorites.none { it.remoteId == section.remoteId }) {
                    if (!section.isFollowedBy(user)) user.followSection(section, false, false, navFrom, null, null, null, null)
                    user.favorites.add(section)
                    added++
                }
            }
        }
        user.saveSections()
        added
    }

    /** Adds one section to the home screen; emits whether it was added. */
    fun addSectionToHome(section: Section, navFrom: String): m_2<Boolean> =
        m_2(addSectionsToFavorites(listOf(section), navFrom).map { it > 0 })

    /** What the refresher has to work on now: the user's sections, those on the home screen and those being fetched. */
    fun currentState(): Map<String, List<String>> {
        val user = FlipboardManager.instance.user
        val sections = user.getSections().toList()
        return mapOf(
            "sections" to sections.map { it.remoteId },
            "favorites" to synchronized(user.favorites) { user.favorites.map { it.remoteId } },
            "fetching" to sections.filter { it.isFetching }.map { it.remoteId }
        )
    }

    /**
     * Fetches [section] anew when subscribed and emits it once the fetch has ended (also when it
     * failed), then completes. [navFrom] says what asked for it.
     */
    fun refresh(section: Section, navFrom: String): m_2<Section> = m_2(io.reactivex.rxjava3.core.Observable.create { emitter ->
        val observer = object : util.Observer<Section, Section.Message, Any?> {
            override fun onMessage(observable: Section, msg: Section.Message, arg: Any?) {
                if (msg == Section.Message.IN_PROGRESS && arg == false) {
                    section.removeObserver(this)
                    emitter.onNext(section)
                    emitter.onComplete()
                }
            }
        }
        section.addObserver(observer)
        emitter.setCancellable { section.removeObserver(observer) }
        flipboard.service.SectionFetcher.fetch(section, true, false)
    })
}
