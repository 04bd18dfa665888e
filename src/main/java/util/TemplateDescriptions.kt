package util

import flipboard.gui.section.SectionPageTemplates
import flipboard.model.PageTemplate

/** A page layout described for the template screens: its name, items and the room they need. */
fun describeTemplate(template: PageTemplate): String =
    "${template.name}: ${template.numberOfItems} item(s), each at least " +
        "${SectionPageTemplates.MIN_ITEM_WIDTH_DP}x${SectionPageTemplates.MIN_ITEM_HEIGHT_DP} dp"
