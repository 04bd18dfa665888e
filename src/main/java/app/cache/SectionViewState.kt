package app.cache

import flipboard.service.Section

/**
 * What a section screen keeps while the user reads it: how many items were opened in each
 * section, and which sections the user has gone into.
 */
class SectionViewState {
    /** A count that callers raise in place. */
    class Counter {
        var count: Int = 0
    }

    private val counts = HashMap<Section, Counter>()
    private val flags = HashMap<Section, Boolean>()

    fun itemCounts(): MutableMap<Section, Counter> = counts

    fun sectionFlags(): MutableMap<Section, Boolean> = flags
}
