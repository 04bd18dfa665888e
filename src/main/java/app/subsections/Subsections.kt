package app.subsections

import flipboard.model.ValidSectionLink

/** The subsections of a topic, as its header's bar shows them. */
object Subsections {
    /** Hears which subsection the bar selects. */
    fun interface SubsectionBarListener {
        fun onSubsectionSelected(link: ValidSectionLink)
    }
}
