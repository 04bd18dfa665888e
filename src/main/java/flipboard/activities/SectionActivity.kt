/*
 * Shows the feed of one section and manages the presenter that draws it. onCreate resolves the
 * section from the intent, either from the user's sections or built from its id, and then loads at
 * once or starts a fetch and waits for item events. loadContent may first show a deep-link dialog,
 * and loadSectionPage either opens a single-url section's preselected item and finishes, or calls
 * setupPresenter, which chooses one of two presenters and adds its view. The lifecycle callbacks
 * pass visibility, saved state, refresh and destroy to that presenter, and pendingShow remembers a
 * resume that came before any presenter existed. createIntent writes the extras that onCreate and
 * setupPresenter read.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import app.cache.ActivityUtil
import app.di.GdprManager
import flipboard.app.flipping.FlipUtil
import flipboard.gui.bindView
import flipboard.gui.board.SectionPresenter
import flipboard.gui.search.SearchPhoneActivity
import flipboard.gui.section.ItemOpener
import flipboard.gui.section.SectionPresenterImpl
import flipboard.gui.section.handleInvite
import flipboard.jira.ReportIssueActivity
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionEvent
import flipboard.service.SectionFetcher
import flipboard.service.SectionRemovedEvent
import flipboard.service.User2
import flipboard.toolbox.usage.UsageEvent
import flipboard.gui.actionbar.FLToolbar
import flipboard.model.ValidSectionLink
import util.bindTo
import util.getColorCompat
import util.observeOnMain
import presenters.BasicSectionPresenter
import resources.R
import rx.DefaultSubscriber
import toolkit.AndroidUtil
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Displays the articles of a section.
 */
open class SectionActivity : BaseActivity() {
    private val sectionContent: ViewGroup by bindView(R.id.section_content)
    private val loadingView: ProgressBar by bindView(R.id.section_loading)
    /**
     * Holds the fetch-event subscription from onCreate; setupPresenter disposes it, so a later
     * FetchFinished after FetchStarted cannot build a second presenter.
     */
    private val itemSubscriptions: MutableList<Disposable> = mutableListOf()
    /**
     * Holds the section-change subscription, which is disposed only in onDestroy.
     */
    private val sectionSubscriptions: MutableList<Disposable> = mutableListOf()
    /**
     * Scoped to this activity through ViewModelProvider, so the navigation source and the
     * opened-preselected flag outlive configuration changes.
     */
    private val viewModel: SectionFeedViewModel by lazy {
        ViewModelProvider(this)[SectionFeedViewModel::class.java]
    }
    /**
     * Stays null until setupPresenter runs, so every lifecycle call below uses ?. and does nothing
     * before then.
     */
    private var presenter: SectionPresenter? = null
    /**
     * Set by onResume when no presenter exists yet, consumed by setupPresenter to show the page
     * once it is built, and cleared by onPause.
     */
    private var pendingShow: Boolean = false
    private lateinit var section: Section

    /**
     * Lets onStart tell a restart after onStop apart from the first start, so a refresh only
     * happens on a restart.
     */
    private var wasStopped: Boolean = false
    /**
     * True only when the intent asks for it and the app is in debug mode.
     */
    private var mockHomeCarousel: Boolean = false

    /**
     * Builds the presenter once content can load: it removes the spinner, drops the fetch
     * subscription, and picks a presenter type from the layout and the section kind.
     */
    private fun setupPresenter(section: Section, navFrom: String, savedInstanceState: Bundle?) {
        loadingView.visibility = View.GONE
        sectionContent.removeView(loadingView)

        itemSubscriptions.forEach(Disposable::dispose)
        itemSubscriptions.clear()

        val navFromSectionId = intent.getStringExtra("extra_nav_from_section_id")
        val navFromSection = navFromSectionId?.let { FlipboardManager.instance().currentUser().findSection(it) }
        val navFromItemId = intent.getStringExtra("extra_nav_from_item_id")
        // navFromItem is non-null only when both ids are present, the section is among the current
        // user's sections, and the item is found in it.
        val navFromItem = navFromItemId?.let { navFromSection?.findItem(it) }

        val launchedFromSamsung = intent.getBooleanExtra("extra_launched_from_samsung", false)
        val openSocialCard = intent.getBooleanExtra("extra_open_social_card", false)
        // Any one of external launch, Samsung launch or a non-standard launch marks the section as
        // opened automatically in full page.
        val isFullPageAutoOpen = launchedExternally || launchedFromSamsung || !isStandardLaunch
        val usageFilter = intent.getStringExtra("flipboard_filter")?.let { UsageEvent.Filter(it) }

        // Phone layouts and profile sections use BasicSectionPresenter, and all other cases use
        // SectionPresenterImpl.
        val isNewPhoneProfile =
            FlipboardManager.instance().isPhoneLayout() || section.isProfile()

        // This local holds the view to attach, while this.presenter holds the presenter object
        // itself.
        val presenter: View
        if (!isNewPhoneProfile) {
            val presenterImpl = SectionPresenterImpl(
                navFrom,
                navFromItem = navFromItem,
                usageFilter = usageFilter,
                section = section,
                willOpenOnAppStart = isFullPageAutoOpen,
                isHomeCarousel = mockHomeCarousel,
                openSocialCard = openSocialCard,
                context = { this@SectionActivity }
            )
            setSystemBackground(presenterImpl.backgroundColor())
            presenter = presenterImpl.sectionView()
            this.presenter = presenterImpl
        } else {
            // A section with a cover item gets a transparent toolbar so the cover shows behind it.
            if (section.coverItem() != null) {
                (toolbar() as FLToolbar).setStyle(FLToolbar.STYLE_TRANSPARENT)
            }

            val presenterImpl = BasicSectionPresenter(
                context = this,
                viewModel,
                section = section,
                navFromType = navFrom,
                openToItem = navFromItem,
                usageFilter = usageFilter,
                isFullPageAutoOpen = isFullPageAutoOpen,
                isHomeCarousel = mockHomeCarousel,
                openedSocialCard = openSocialCard,
                unifiedHeadingHeight = resources.getDimensionPixelSize(R.dimen.unified_heading_height),
                hasSectionBodyOffset = true,
            )
            presenter = presenterImpl.view()
            this.presenter = presenterImpl
        }
        (findViewById<ViewGroup>(R.id.section_container)).addView(presenter)

        // Restores the bundle that onSaveInstanceState stored under "section_presenter", or passes
        // null on a fresh start.
        this.presenter?.onCreate(savedInstanceState?.getBundle("section_presenter"))

        // Runs a show that onResume asked for before this presenter existed.
        if (pendingShow) {
            pendingShow = false
            this.presenter?.setPageVisible(true, true)
        }
    }

    private fun handleSectionChange(section: Section, sectionChange: Section.SectionChange) {
        // Only invite changes are acted on; every other change is ignored.
        if (sectionChange is Section.SectionChange.Invite) {
            handleInvite(this, section, sectionChange.invite)
        }
    }

    private fun loadContent(savedInstanceState: Bundle?) {
        // A "branch_deep_link" source shows the dialog first and then loads the page like any
        // other source.
        if (viewModel.getNavigationSource() == "branch_deep_link") {
            handleDeepLink(savedInstanceState)
        } else {
            loadSectionPage(savedInstanceState)
        }
    }

    private fun handleDeepLink(savedInstanceState: Bundle?) {
        viewModel.showBranchDialog(this)
        loadSectionPage(savedInstanceState)
    }

    /**
     * Opens the preselected item of a single-url section directly, otherwise shows the section.
     */
    private fun loadSectionPage(savedInstanceState: Bundle?) {
        if (hasSingleUrlSection()) {
            val item = section.items.firstOrNull()?.toValidItem()
            // The flag is set before opening, so a recreated activity does not open the same
            // preselected item again.
            if (item != null && item.legacyItem.preselected && !viewModel.hasOpenedPreselected()) {
                viewModel.setOpenedPreselected(true)
                ItemOpener.openItem(
                    item,
                    section,
                    0,
                    activity = this,
                    wasPreselected = true,
                    viewToAnimateFrom = null,
                    filter = null,
                    navFrom = viewModel.getNavigationSource()
                )
                // Closes with no transition animation, so the opened item seems to replace this
                // screen.
                overridePendingTransition(0, 0)
                finish()
            } else {
                setupPresenter(section, viewModel.getNavigationSource(), savedInstanceState)
            }
        } else {
            setupPresenter(section, viewModel.getNavigationSource(), savedInstanceState)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A finishing or skipped activity calls super with a null state and skips all setup.
        if (isFinishing || skipCreate) {
            super.onCreate(null)
            return
        }
        val navFrom = intent.getStringExtra("extra_nav_from") ?: "unknown"
        // Throws IllegalArgumentException when the intent has no section id.
        val sectionIdentifier = requireNotNull(intent.getStringExtra("extra_section_id"))
        section = FlipboardManager.instance().currentUser().getSectionById(sectionIdentifier)
            ?: Section.fromSectionLink(ValidSectionLink(sectionIdentifier))

        super.onCreate(savedInstanceState)

        mockHomeCarousel = intent.getBooleanExtra("mock_home_carousel", false) && FlipboardManager.instance().isDebugMode()

        // Stored before loadContent, which reads it back to choose deep-link handling and to pass
        // as navFrom.
        viewModel.setNavigationSource(navFrom)
        hideActionBar(true)
        setContentView(R.layout.activity_section)
        // Internal builds report an issue about this screen from its toolbar's menu.
        if (FlipboardManager.instance().isInternalBuild()) {
            toolbar().menu.add(R.string.report_issue_title).setOnMenuItemClickListener { reportIssue(); true }
        }

        loadingView.indeterminateDrawable.setColorFilter(
            getColorCompat(R.color.loading_indicator), PorterDuff.Mode.SRC_IN
        )

        // The subscription is kept so onDestroy can dispose it.
        sectionSubscriptions.add(
            section.sectionChangedObservable
                .observeOnMain()
                .E { handleSectionChange(section, it) }
                .bindTo(this)
                .w0(DefaultSubscriber())
        )

        // Already-fetched or local sections load at once. Otherwise loading waits for the fetch to
        // start (a single-url section's to end, so its preselected item can open), and reuses the
        // savedInstanceState captured here.
        if (section.isLoaded || section.items.isNotEmpty()) {
            loadContent(savedInstanceState)
        } else {
            itemSubscriptions.add(
                section.eventBus
                    .events()
                    .observeOnMain()
                    .E {
                        // The same savedInstanceState from onCreate is passed on, so presenter
                        // state restores even when loading starts later.
                        handleItemEvent(savedInstanceState, it)
                    }
                    .bindTo(this)
                    .w0(DefaultSubscriber())
            )
            // The last argument is 1 for single-url sections and 0 otherwise.
            SectionFetcher.fetch(
                section,
                false,
                section.isProfile(),
                if (hasSingleUrlSection()) 1 else 0
            )
        }
        // Finishes this activity when the launched section is removed.
        User2.eventBus.events()
            .L { event -> isSectionEvent(sectionIdentifier, event) }
            .bindTo(this)
            .observeOnMain()
            .E { finish() }
            .r0()
    }

    override fun onDestroy() {
        // Only section subscriptions are disposed here; the fetch subscription was already
        // disposed when a presenter was set up.
        sectionSubscriptions.forEach { it.dispose() }
        sectionSubscriptions.clear()
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the section held since onCreate when the window detaches.
        FlipboardManager.instance().releaseSection(section, null)
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending show, so a presenter built while paused is not made visible.
        pendingShow = false
        presenter?.setPageVisible(false, true)
    }

    override fun onResume() {
        super.onResume()
        // With a presenter, the page is shown now; without one, the show waits for setupPresenter.
        presenter?.let { presenter ->
            presenter.setPageVisible(true, true)
        } ?: run {
            pendingShow = true
        }
        // Posted so the consent check runs after onResume returns instead of during it.
        sectionContent.post {
            showConsentPrompt()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when saveState returns null or shouldDiscardState is true, because
        // return@let null empties the chain before putBundle.
        presenter?.let { presenter ->
            presenter.saveState()?.let { state ->
                if (presenter.shouldDiscardState()) return@let null
                else state
            }?.apply {
                outState.putBundle("section_presenter", this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val launchIntent = intent
        if (launchIntent.getBooleanExtra("should_finish_other_section_activities", false)) {
            // After 300 ms, every other SectionActivity is finished and the extra is removed so a
            // later onStart does not repeat this.
            FlipboardManager.instance().postDelayed(300L) {
                FlipboardActivity.forEachActivity(SectionActivity::class.java) {
                    if (it != this) it.finish()
                }
                launchIntent.removeExtra("should_finish_other_section_activities")
            }
        }
        // Refreshes only on a restart after onStop, not on the first start.
        if (wasStopped) {
            presenter?.refreshIfNeeded()
            wasStopped = false
        }
    }

    override fun onStop() {
        wasStopped = true
        super.onStop()
    }

    private fun hasSingleUrlSection(): Boolean {
        // The match is case-sensitive, so "SingleUrl" in a remote id would not count.
        return section.remoteId.contains(
            "singleurl",
            false
        )
    }

    private fun handleItemEvent(
        savedInstanceState: Bundle?,
        event: Section.SectionItemEvent,
    ) {
        // && binds tighter than ||, so FetchStarted loads only for non-single-url sections, while
        // FetchFinished and FetchFailed always load. A single-url section therefore waits for its
        // first item before it can check for a preselected one.
        if (event is Section.SectionItemEvent.FetchStarted && !hasSingleUrlSection() ||
            event is Section.SectionItemEvent.FetchFinished || event is Section.SectionItemEvent.FetchFailed
        ) {
            loadContent(savedInstanceState)
        }
    }

    /**
     * Filter predicate for the events that finish this activity.
     */
    private fun isSectionEvent(sectionIdentifier: String, event: SectionEvent): Boolean {
        // Matches only the removal of the section whose remoteId equals the id from the launch
        // intent.
        return event is SectionRemovedEvent &&
                event.section.remoteId == sectionIdentifier
    }

    private fun showConsentPrompt() {
        GdprManager.loadConsentData(this)
    }

    /** Opens the bug report with this screen's section, the page's items and a screenshot of the screen. */
    private fun reportIssue() {
        // The screenshot is null when takeScreenshot or file creation returns null; the shot is
        // recycled after a capture whether or not the file was created.
        val screenshot = takeScreenshot()?.let { shot ->
            AndroidUtil.createFile(this, "report_issue", "screenshot.jpg")?.also { ActivityUtil.saveBitmap(shot.createBitmap(null)!!, it) }
                .also { FlipUtil.recycle(shot) }
        }
        // Passes a file Uri for the screenshot, or null when there is none.
        ReportIssueActivity.start(this, currentSection(), currentItems(), null, screenshot?.let(Uri::fromFile))
    }

    /**
     * Returns the same activity-scoped instance that the presenters use.
     */
    fun provideViewModel(): SectionFeedViewModel {
        return viewModel
    }

    override fun currentItems(): List<FeedItem>? {
        // Null until a presenter exists.
        return presenter?.items()
    }

    override fun getPageId(): String {
        return "section"
    }

    override fun currentSection(): Section {
        return section
    }

    override fun onSearchRequested(): Boolean {
        // Returning true marks the search request as handled after opening search.
        SearchPhoneActivity.start(this, null)
        return true
    }

    public companion object {
        /**
         * Builds the launch intent; a null filter stores a null string, so setupPresenter gets no
         * usage filter.
         */
        public fun createIntent(
            context: Context,
            sectionId: String,
            navFrom: String,
            navFromSectionId: String?,
            navFromItemId: String?,
            closeOtherSections: Boolean,
            filter: UsageEvent.Filter?
        ): Intent {
            return Intent(context, SectionActivity::class.java).apply {
                putExtra("extra_section_id", sectionId)
                putExtra("extra_nav_from", navFrom)
                // Stored as the filter's value and made into a filter again in setupPresenter.
                putExtra("flipboard_filter", filter?.value)
                putExtra("extra_nav_from_section_id", navFromSectionId)
                putExtra("extra_nav_from_item_id", navFromItemId)
                putExtra("should_finish_other_section_activities", closeOtherSections)
            }
        }
    }
}
