/*
 * Holds one shared logger under the "section_view_fragment" name.
 */
package flipboard.gui.section

import app.cache.Logger

object SectionViewKeys {
    val sectionViewKey = Logger.factory.getOrCreate("section_view_fragment")
}
