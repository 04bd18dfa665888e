package flipboard.gui.section

import events.EventBus
import flipboard.model.Ad

/**
 * Counts what a reader saw of a section: the ads shown on its pages. Time spent in an opened item
 * is posted to every counter's listeners through [post].
 */
class ItemCounter {
    /** The ads seen, in the order they were seen. */
    val seenAds: MutableList<Ad> = ArrayList()

    fun onAdSeen(ad: Ad) {
        seenAds.add(ad)
    }

    companion object {
        /** Time spent in items opened from sections. */
        val timeSpent = EventBus<SectionTimeSpent>()

        fun post(event: SectionTimeSpent) {
            timeSpent.post(event)
        }
    }
}
