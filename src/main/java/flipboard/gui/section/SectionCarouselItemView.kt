/*
 * A carousel item's control overlay, holding a thumbnail and one button that shows either a
 * customize icon or an overflow icon. Both views stay hidden after inflation until bind runs. bind
 * picks the button's icon and visibility from the section's type, and routes clicks to a menu that
 * depends on that type. bind also stores hasAction, which setActive reads later to decide whether
 * to show the personalize tip, so bind must run before activation for the tip to match the
 * section.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.cache.UserCommsManager
import helpers.getActivityFromView
import views.Activatable
import flipboard.gui.FLChameleonImageView
import flipboard.gui.OverflowMenu
import flipboard.gui.board.BoardItemActions
import flipboard.gui.board.BoardUsageTracker
import flipboard.gui.board.SectionMenuActions
import flipboard.io.SectionRefresher
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import rx.DefaultSubscriber
import res.DrawableResources
import res.Id
import res.Layout
import res.StringResources

internal class SectionCarouselItemView : FrameLayout, Activatable {
    private val thumbnailView: ImageView
    private val chameleonView: FLChameleonImageView

    /**
     * Written only by bind and read by setActive; it stays false before the first bind, so no tip
     * is shown.
     */
    private var hasAction: Boolean = false
    private var showMagazineButton: Boolean = false

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(context, Layout.section_carousel_item_controls, this)
        thumbnailView = findViewById(Id.thumbnail)
        thumbnailView.setVisibility(View.GONE)
        chameleonView = findViewById(Id.overflow_button)
        chameleonView.setVisibility(View.GONE)
    }

    /**
     * The branches are checked in order, so a dynamic feed gets only the refresh menu even if it
     * is also a magazine. A section that matches no branch gets no reaction to the click.
     */
    private fun onCarouselClick(section: Section, carousel: SectionCarouselItemView, anchor: View) {
        if (section.getInfo().dynamicFeed) {
            OverflowMenu(carousel.context, anchor).apply {
                addItem(StringResources.refresh) {
                    SectionRefresher.refresh(section, "home_carousel").subscribe(DefaultSubscriber())
                }
                show()
            }
        } else if (section.isMagazine()) {
            // For magazines the overflow usage is recorded, looked up through the user's matching
            // magazine, and the section's menu is shown.
            getActivityFromView(carousel).also {
                val magazine = FlipboardManager.instance.currentUser().findMagazine(section.getInfo().magazineTarget)
                BoardUsageTracker.trackOverflow(it, section, magazine, UsageEvent.MethodEventData.overflow_menu,
                        "home_carousel")
                SectionMenuActions.show(it, section, UsageEvent.MethodEventData.overflow_menu, "home_carousel")
            }
        } else if (section.isEditableBoard()) {
            // Editable boards use the board item menu and report the cover method, not
            // overflow_menu.
            BoardItemActions.showMenu(getActivityFromView(carousel), section, UsageEvent.MethodEventData.cover,
                    "home_carousel")
        } else if (section.isForYou() || section.isTopic() || section.isBoard()) {
            SectionMenuActions.show(getActivityFromView(carousel), section, UsageEvent.MethodEventData.cover,
                    "home_carousel")
        }
    }

    fun bind(section: Section, isActiveSection: Boolean) {
        // The listener captures this section, so each rebind replaces the previous target.
        chameleonView.setOnClickListener { onCarouselClick(section, this, it) }

        // Customizable sections, dynamic feeds and sections the current user owns get a visible
        // button.
        showMagazineButton = section.isCustomizable() || section.getInfo().dynamicFeed || FlipboardManager.instance.currentUser().ownsSection(section)
        // && binds tighter than ||, so For You and topics always have an action, but a board has
        // one only if it is not editable. For example, an editable board that is neither For You
        // nor a topic gives true && false, so hasAction is false.
        hasAction = section.isForYou() || section.isTopic() || section.isBoard() && !section.isEditableBoard()

        if (hasAction) {
            chameleonView.setImageResource(DrawableResources.ic_customize)
            chameleonView.setBackgroundResource(DrawableResources.customize_button_background)
        } else {
            chameleonView.setImageResource(DrawableResources.ic_overflow)
            // Resource 0 clears the customize background left over from an earlier bind of this
            // recycled view.
            chameleonView.setBackgroundResource(0)
        }

        // The thumbnail appears only for the active For You section.
        thumbnailView.setVisibility(if (isActiveSection && section.isForYou()) View.VISIBLE else View.GONE)
        chameleonView.setVisibility(if (showMagazineButton) View.VISIBLE else View.GONE)
    }

    /**
     * The tip is requested only on activation of an item that has an action; deactivation does
     * nothing, and the flag is returned unchanged.
     */
    override fun setActive(active: Boolean): Boolean {
        if (active && hasAction) {
            UserCommsManager.showPersonalizeForYouTip(getActivityFromView(this), chameleonView)
        }
        return active
    }
}
