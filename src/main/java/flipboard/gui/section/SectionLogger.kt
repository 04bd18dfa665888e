package flipboard.gui.section

import app.cache.Logger

/** The logger of the section screens (its tag is "section_view_fragment"). */
internal fun logger(): Logger = SectionViewKeys.sectionViewKey
