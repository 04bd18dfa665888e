package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.model.PageTemplate
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Lays a section's items out into pages: as many items on a page as its size takes (groups,
 * videos and section links get a page to themselves), in the template made for that number.
 */
object GroupFactory {
    private fun template(count: Int): PageTemplate =
        FlipboardManager.instance.pageTemplates.firstOrNull { it.numberOfItems == count } ?: PageTemplate("items_$count", count)

    fun defaultTemplate(): PageTemplate = template(1)

    /** Numbered sections show their items three to a page, so the numbers read down the page. */
    fun numberedPageTemplate(): PageTemplate = template(3)

    /** The page shown while items are being fetched. */
    fun loadingGroup(): Group = Group("", PageTemplate("loading", 0), emptyList(), Group.PageType.LOADING, null, true)

    /** The page after the last one, when the feed has ended. */
    fun coverGroup(): Group = Group("", PageTemplate("section_end", 0), emptyList(), Group.PageType.SECTION_END, null, true)

    fun groupForAd(section: Section, adHolder: AdManager2.AdHolder): Group {
        return Group(section.remoteId, defaultTemplate(), listOf(adHolder.ad.item), Group.PageType.AD, null, false).also { it.ad = adHolder }
    }

    /** The page of an ad's companion, shown after the ad's page. */
    fun dfpCompanionGroup(section: Section, item: FeedItem?): Group =
        Group(section.remoteId, defaultTemplate(), listOfNotNull(item), Group.PageType.AD, null, false)

    /** How many items a page of this size holds: more on a wide page. */
    private fun capacity(width: Int, height: Int): Int = if (width > height) 4 else 3

    private fun needsOwnPage(item: FeedItem): Boolean = item.isGroup || item.isVideo || item.type == "section" || item.flintAd != null

    /**
     * The next page made from the start of [items], and the items it took. The items it could not
     * take go into [remainder]. With [requireFull], no page is made unless it fills up.
     */
    fun groupAndRemainder(
        section: Section, items: List<FeedItem>, regularGroups: List<Group>, remainder: MutableList<FeedItem>,
        width: Int, height: Int, requireFull: Boolean
    ): Pair<Group?, List<FeedItem>> {
        if (items.isEmpty()) return Pair(null, emptyList())
        val numbered = section.meta.numbered && !section.isSingleItemSection
        val size = forcedTemplate?.numberOfItems ?: if (numbered) numberedPageTemplate().numberOfItems else capacity(width, height)
        val placed = if (needsOwnPage(items.first())) {
            listOf(items.first())
        } else {
            items.asSequence().takeWhile { !needsOwnPage(it) }.take(size).toList()
        }
        // Two pages in a row with the same number of items look alike: the next takes one fewer.
        val previous = regularGroups.lastOrNull()?.items?.size
        val taken = if (!numbered && placed.size > 2 && previous == placed.size && !requireFull) placed.dropLast(1) else placed
        remainder.addAll(if (requireFull && taken.size < size) items else items - taken.toSet())
        if (requireFull && taken.size < size) return Pair(null, emptyList())
        return Pair(Group(section, forcedTemplate ?: template(taken.size), taken, Group.PageType.REGULAR), taken)
    }

    /** The pages of a group item: its items laid out in turn, or the item alone when it has none. */
    fun groupsForItem(section: Section, item: FeedItem, regularGroups: List<Group>, width: Int, height: Int): List<Group> {
        var left = item.items.orEmpty()
        if (left.isEmpty()) return listOf(Group(section, defaultTemplate(), item, Group.PageType.REGULAR))
        val pages = ArrayList<Group>()
        while (left.isNotEmpty()) {
            val (page, placed) = groupAndRemainder(section, left, regularGroups + pages, ArrayList(), width, height, false)
            if (page == null || placed.isEmpty()) break
            pages.add(page)
            left = left - placed.toSet()
        }
        return pages
    }

    /** A page layout the internal tools force on every page until the app restarts (null: none). */
    var forcedTemplate: PageTemplate? = null

    /**
     * Lets the user force a page layout (or none) in a dialog; [onSelected] gets the choice's name
     * ("(Not forced)" for none).
     */
    fun selectTemplate(context: android.content.Context, onSelected: (String) -> Unit) {
        val templates = FlipboardManager.instance.pageTemplates
        val names = arrayOf("(Not forced)") + templates.map { it.name }
        val checked = forcedTemplate?.let { forced -> templates.indexOfFirst { it.name == forced.name } + 1 } ?: 0
        com.google.android.material.dialog.MaterialAlertDialogBuilder(context)
            .setTitle("Force section template")
            .setSingleChoiceItems(names, checked) { dialog, which ->
                forcedTemplate = if (which == 0) null else templates[which - 1]
                dialog.dismiss()
                onSelected(names[which])
            }
            .show()
    }
}
