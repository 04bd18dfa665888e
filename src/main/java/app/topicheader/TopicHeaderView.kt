/*
 * Builds the header bar for a topic or group section: it inflates its layout, keeps references to
 * the tag, follower count, action buttons and subsection bar, and fills them when setItem is
 * called. setItem stores the header section, which is the parent when one is given. Follow-change
 * events are compared against that stored section, so a follow change made elsewhere re-runs the
 * button rules here. Button visibility follows a fixed chain: personalize needs follow permission,
 * invite needs personalize to be shown, and follow appears only when invite is hidden. An invite
 * click builds share properties on the IO dispatcher and launches the resulting deep-link intent
 * back on the main thread.
 */
package app.topicheader

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.R
import app.cache.bindTo
import app.cache.formatTag
import app.cache.getActivityFromView
import app.cache.getAuthStrippedRemoteId
import app.di.DeepLinkSource
import rx.DefaultSubscriber
import app.rx.OptionalValue
import app.subsections.Subsections
import com.flipboard.branch.BranchProperties
import com.flipboard.branch.BranchRepository
import flipboard.gui.FollowButton
import flipboard.gui.board.PersonalizeResultHandler
import flipboard.gui.board.SectionMenuActions
import flipboard.gui.section.SectionMenu
import flipboard.gui.section.SectionViewUtils
import flipboard.model.Metric
import flipboard.model.ValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.FollowingChanged
import flipboard.service.LoadingDialogs
import flipboard.service.Section
import flipboard.service.User2
import flipboard.space.TopicSpaceSubsectionsBar
import flipboard.toolbox.usage.UsageEvent
import util.observeOnMain
import util.setTextOrHide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TopicHeaderView(context: Context) : ConstraintLayout(context) {
    private val tagView: TextView
    private val followerCountView: TextView
    private val followButton: FollowButton
    private val personalizeButton: View
    private val inviteButton: View
    private val overflowButton: View
    private val subsectionsBar: TopicSpaceSubsectionsBar
    private val branchHelper: BranchRepository

    /**
     * Header section from the last setItem call; it stays null until setItem runs.
     */
    private var section: Section? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.topic_header, this)

        findViewById<View>(R.id.topic_header_back).setOnClickListener { onBackClicked(it) }
        tagView = findViewById(R.id.topic_header_tag)
        followerCountView = findViewById(R.id.topic_header_follower_count)
        followButton = findViewById(R.id.topic_header_follow_button)
        personalizeButton = findViewById(R.id.topic_header_personalize_button)
        inviteButton = findViewById(R.id.topic_header_invite_button)
        overflowButton = findViewById(R.id.topic_header_overflow_button)
        subsectionsBar = findViewById(R.id.topic_header_subsections_bar)

        branchHelper = al.b_2.a(context.applicationContext, DeepLinkSource::class.java).branchRepository()

        // The event stream is bound to this view, narrowed to follow-change events and delivered
        // on the main thread, because the handler changes view visibility.
        User2.eventBus.events().filter { it is FollowingChanged }.map { it as FollowingChanged }.bindTo(this).observeOnMain().doOnNext {
            onFollowingChanged(it)
        }.subscribe(DefaultSubscriber())
    }

    private fun onBackClicked(view: View) {
        getActivityFromView().onBackPressed()
    }

    /**
     * Only an event whose section remoteId matches the shown header section re-runs the visibility
     * rules, and it passes the event's own section object.
     */
    private fun onFollowingChanged(event: FollowingChanged) {
        if (section?.remoteId == event.section.remoteId) {
            updateButtonVisibility(event.section)
        }
    }

    /**
     * An empty optional gives an empty string, which is then passed to setTextOrHide.
     */
    private fun formatFollowerCount(value: OptionalValue<Metric>): String {
        return (value.get()?.let { SectionViewUtils.formatMetric(context, it) }) ?: ""
    }

    private fun bindFollowerCount(text: String) {
        followerCountView.setTextOrHide(text)
    }

    private fun onPersonalizeClicked(section: Section, view: View) {
        SectionMenuActions.openPersonalize(getActivityFromView(), section, UsageEvent.MethodEventData.personalize, "layout_nav_bar") {
            PersonalizeResultHandler.onPersonalizeResult(getActivityFromView(), section, "layout_nav_bar", it)
        }
    }

    private fun onInviteClicked(section: Section, view: View) {
        val account = FlipboardManager.instance.user.getAccount("flipboard")
        val groupName = section.title

        // Without an account under that service key or a section title, the click returns before
        // any loading dialog is shown.
        if (account == null || groupName == null) return

        LoadingDialogs.show(getActivityFromView())

        // fromUser falls back from the profile section's remoteid to the user service name, then
        // to the account's service.
        GlobalScope.launch(Dispatchers.IO) {
            val params = BranchProperties(
                remoteId = getAuthStrippedRemoteId(section.remoteId),
                fromUser = account.userService?.profileSection?.remoteid ?: account.userService?.service ?: account.service,
                fromUserId = FlipboardManager.instance.user.uid,
                fromUserName = account.name,
                sectionTitle = groupName,
                fromUserImage = account.getAvatarUrl(),
                deepLinkId = "",
                desktopUrl = section.meta.sourceURL
            )
            // Each intent the flow emits is handled on Main, since starting an activity and
            // dismissing the loading dialog opened above both touch the UI.
            branchHelper.getDeepLinkFlow(context, params).collect { deepLinkIntent ->
                withContext(Dispatchers.Main) {
                    context.startActivity(deepLinkIntent)
                    LoadingDialogs.dismiss(getActivityFromView(), "loading")
                }
            }
        }
    }

    /**
     * The three assignments must stay in this order because each reads the visibility set by the
     * one before. Example: a followable, personalizable topic with invite enabled shows
     * personalize and invite and hides follow; the same topic with invite disabled shows
     * personalize and follow.
     */
    private fun updateButtonVisibility(section: Section) {
        val user = FlipboardManager.instance.user
        val personalizeAvailable = section.canBeFollowedBy(user) && !user.isFollowingDisabled()

        personalizeButton.visibility = if (personalizeAvailable && section.isPersonalizable() && !user.isPersonalizationDisabled()) View.VISIBLE else View.GONE
        inviteButton.visibility = if (personalizeButton.visibility == View.VISIBLE && FlipboardManager.instance.isInviteEnabled() && (section.isTopic() || section.isGroup)) View.VISIBLE else View.GONE
        followButton.visibility = if (personalizeAvailable && inviteButton.visibility != View.VISIBLE) View.VISIBLE else View.GONE

        if (followButton.visibility == View.VISIBLE) {
            // The follow button gets the user's own copy of the section when findSectionById
            // returns one, falling back to the passed section.
            val authoritativeSection = user.findSectionById(section.remoteId) ?: section
            followButton.setSection(authoritativeSection)
            followButton.setFeedId(authoritativeSection.remoteId)
        }
    }

    /**
     * The parent section, if given, supplies the title, follower count, follow state and
     * personalize target, while invite, overflow and the subsection bar use the child section.
     */
    fun setItem(section: Section, parentSection: Section?, navFrom: String, subsectionLinks: List<ValidSectionLink>?, subsectionBarListener: Subsections.SubsectionBarListener?, dispatchBarClicked: ((ValidSectionLink) -> Unit)?) {
        val sectionForHeader = parentSection ?: section
        this.section = sectionForHeader

        tagView.text = sectionForHeader.title?.formatTag()
        sectionForHeader.getMetric("follower").map(this::formatFollowerCount).observeOnMain().subscribe(this::bindFollowerCount)

        followButton.from = navFrom
        personalizeButton.setOnClickListener { onPersonalizeClicked(sectionForHeader, it) }
        inviteButton.setOnClickListener { onInviteClicked(section, it) }
        updateButtonVisibility(sectionForHeader)
        overflowButton.setOnClickListener { onOverflowClicked(section, parentSection, subsectionLinks, dispatchBarClicked, it) }

        // The bar is shown only when both the links and a click handler are supplied, and the
        // child section's remoteId is passed along with them.
        if (subsectionLinks != null && dispatchBarClicked != null) {
            subsectionsBar.setSubsectionBarVisible(true)
            subsectionsBar.setSubsections(subsectionLinks, section.remoteId, subsectionBarListener) { dispatchBarClicked(it) }
        } else {
            subsectionsBar.setSubsectionBarVisible(false)
        }
    }

    private fun onOverflowClicked(section: Section, parentSection: Section?, subsectionLinks: List<ValidSectionLink>?, dispatchBarClicked: ((ValidSectionLink) -> Unit)?, view: View) {
        SectionMenu(getActivityFromView(), section, parentSection, subsectionLinks, dispatchBarClicked).show()
    }
}
