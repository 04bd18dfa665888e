package flipboard.gui.section

import android.app.Activity
import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.SectionPresenter
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import presenters.BasicSectionPresenter
import util.getColorFromAttr

/**
 * A section's feed on a tablet: the phone's feed laid out in two columns, on the app's item
 * background. [willOpenOnAppStart] opens the first item at once, as the phone's auto-open does.
 */
class SectionPresenterImpl private constructor(private val feed: BasicSectionPresenter) : SectionPresenter by feed {
    constructor(
        navFrom: String,
        navFromItem: FeedItem?,
        usageFilter: UsageEvent.Filter?,
        section: Section,
        willOpenOnAppStart: Boolean,
        isHomeCarousel: Boolean,
        openSocialCard: Boolean,
        context: () -> Activity,
    ) : this(
        BasicSectionPresenter(
            context() as FlipboardActivity, null, section, navFrom,
            openToItem = navFromItem, usageFilter = usageFilter, isFullPageAutoOpen = willOpenOnAppStart,
            isHomeCarousel = isHomeCarousel, openedSocialCard = openSocialCard, columns = COLUMNS,
        )
    )

    /** The colour behind the feed. */
    fun backgroundColor(): Int = feed.view().context.getColorFromAttr(res.Color2.item_background)

    fun sectionView(): View = feed.view()

    private companion object {
        const val COLUMNS = 2
    }
}
