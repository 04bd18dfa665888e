/*
 * Shows the first-launch topic picker: it fetches recommended editorial topics, lays them out in
 * rows of up to four tag views in a RecyclerView, and lets the user toggle topics until at least
 * three are chosen. Selection state lives in TopicPickerViewModel, keyed by remote id, so it
 * outlasts view rebinding and is read by the continue, login and usage-event paths. Loading starts
 * in onStart and is disposed in onStop. A failure hides the list and shows a retry view that
 * reloads with a retried flag. A topic from branch link data is preselected and moved to the top,
 * and continue hands the selection to OnboardingFlow.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import util.observeOnMain
import util.subscribeOnIo

import flipboard.gui.IconButton
import flipboard.gui.TopicTagView
import flipboard.gui.board.TopicRowLayout
import flipboard.gui.board.TopicTagRowsController
import flipboard.gui.bindColor
import flipboard.gui.bindView
import flipboard.gui.section.LegalTextHelper
import flipboard.gui.Toaster
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventCategory
import flipboard.toolbox.usage.UsageEvent.EventDataType
import flipboard.toolbox.usage.UsageEvent.MethodEventData

import rx.DefaultSubscriber

import app.cache.logNonFatal

import res.ColorResources
import res.Id
import res.Layout
import res.StringResources

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import deeplink.DeepLinkData

import com.flipboard.branch.BranchRepository

import onboarding.OnboardingFlow

/**
 * Activity to render topics for TopicPickerActivity.
 * In this context we refer to 'topic' and 'category' interchangeably.
 */
open class TopicPickerActivity : ViewModelActivity() {
    private val loginButton by bindView<View>(Id.topic_picker_login_button)
    private val continueButton by bindView<IconButton>(Id.topic_picker_continue_button)
    private val legalInfoTextView by bindView<TextView>(Id.legacy_login_log_in_legal_info_text_view)
    private val retryButton by bindView<View>(Id.topic_picker_error_state_view)

    /**
     * Created in onCreate, before onStart passes it to loadEditorialBoards.
     */
    private lateinit var topicPickerAdapter: TopicPickerAdapter
    /**
     * Kept only so onStop can dispose an unfinished fetch; it is set from doOnSubscribe when the
     * subscription starts.
     */
    private var editorialBoardsDisposable: Disposable? = null

    private val primaryTextColor: Int by bindColor(ColorResources.primary_text)
    private val secondaryTextColor: Int by bindColor(ColorResources.secondary_text)
    private val disabledColor: Int by bindColor(ColorResources.disabled_background)

    /**
     * Resolved on first access; the listeners, the adapter, the button state and the usage events
     * all read its selectedTopics and displayedTopicIds.
     */
    protected val model: TopicPickerViewModel by lazy {
        ViewModelProvider(this).get(TopicPickerViewModel::class.java)
    }

    /**
     * Each tag view carries its TopicInfo as its tag, set in TopicRowHolder.bind. The view's
     * selected flag and the map entry are toggled together, then the button is refreshed.
     */
    private val onTopicClick = View.OnClickListener { v ->
        val topicInfo = v.tag as TopicInfo

        if (v.isSelected) {
            v.isSelected = false
            model.selectedTopics.remove(topicInfo.remoteid)
        } else {
            v.isSelected = true
            model.selectedTopics[topicInfo.remoteid] = topicInfo
        }

        updateCtaColor()
    }

    /**
     * Bound to the continue button; it logs the exit as a non-member and passes the selection on.
     */
    private val onSkipClick = View.OnClickListener {
        logFirstLaunch(false)
        proceedWithSelectedTopics()
    }

    /**
     * number_items counts the distinct topic ids bound to rows so far, and tap_count is the
     * current number of selected topics, not a count of taps.
     */
    private fun logFirstLaunch(isMember: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.exit, usageCategory).apply {
            set(CommonEventData.type, EventDataType.category_selector)
            set(CommonEventData.method, if (isMember) MethodEventData.existing_user else MethodEventData.unknown)
            set(CommonEventData.number_items, model.displayedTopicIds.size)
            set(CommonEventData.tap_count, model.selectedTopics.size)
            set(CommonEventData.nav_from, navFrom)
            set(CommonEventData.success, 1)
        }.submit()
    }

    /**
     * Logs the exit as an existing user, then opens login. Only a successful result goes on to the
     * main activity, and this path does not call proceedWithSelectedTopics.
     */
    private val onLoginClick = View.OnClickListener {
        logFirstLaunch(true)
        AccountLoginActivity.launchForResult(
            activity = this,
            navFrom = navFrom,
            isLoginOnly = true,
            inFirstLaunch = true,
            requestCode = 24242,
            onResult = { result ->
                if (result.isSuccess) {
                    launchMainActivity(isMember = true)
                }
            }
        )
    }

    /**
     * Marks the picker step done, then starts LaunchActivity with NEW_TASK and CLEAR_TASK, so the
     * current task, including this picker, is cleared and back cannot return here. new_user is the
     * inverse of isMember.
     */
    protected open fun launchMainActivity(isMember: Boolean) {
        onFirstLaunchCompleted(isMember)
        LaunchActivity.buildIntent(this, navFrom).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("new_user", !isMember)
            putExtra("from_first_launch", true)
            startActivity(this)
        }
    }

    /**
     * Hands the selected topics on and moves to the next onboarding step.
     */
    protected open fun proceedWithSelectedTopics() {
        val register = OnboardingFlow
        register.setSelectedTopics(model.selectedTopics.values.toList())
        // The selection is stored first in both branches. Link data with a referring user id
        // routes to the recommended-follow screen; otherwise OnboardingFlow picks the next step.
        if (model.getBranchData(this)?.fromUserId != null) {
            RecommendedFollowActivity.start(this)
        } else {
            register.continueOnboarding(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val register = OnboardingFlow
        // The legal message is shown only when registration is enabled.
        if (register.registerEnabled) {
            register.showLegalMessage(this, navFrom)
        }
        isLightStatusBar = false

        setContentView(Layout.activity_topic_picker)
        topicPickerAdapter = TopicPickerAdapter()

        findViewById<RecyclerView>(Id.topic_picker_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@TopicPickerActivity, LinearLayoutManager.VERTICAL, false)
            adapter = topicPickerAdapter
        }
        // Sets the button text and enabled state from whatever the model already holds, before any
        // row is bound.
        updateCtaColor()
        continueButton.setOnClickListener(onSkipClick)
        loginButton.setOnClickListener(onLoginClick)

        LegalTextHelper.setupTermsAndPrivacy(legalInfoTextView, navFrom)

        UsageEvent.create(UsageEvent.EventAction.enter, usageCategory).apply {
            set(CommonEventData.type, EventDataType.category_selector)
            set(CommonEventData.nav_from, navFrom)
        }.submit()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning after onStop refetches the topics and shows the
        // loading state again.
        loadEditorialBoards(topicPickerAdapter)
    }

    override fun onStop() {
        // Cancels an unfinished fetch so its callbacks do not touch the views while the activity
        // is stopped.
        editorialBoardsDisposable?.dispose()
        editorialBoardsDisposable = null
        super.onStop()
    }

    /**
     * The retry view is hidden and the loading state shown before subscribing. Both callbacks run
     * on the main thread. An exception thrown inside onFeaturedBoardsLoaded, such as one for an
     * empty list, is delivered downstream as an error, so it reaches doOnError and the failure
     * path.
     */
    private fun loadEditorialBoards(adapter: TopicPickerAdapter, hasRetried: Boolean = false) {
        retryButton.visibility = View.GONE
        adapter.showLoading()
        getEditorialBoards()
            .observeOnMain()
            .doOnNext {
                this.onFeaturedBoardsLoaded(adapter, it)
            }.doOnError {
                this.onFeaturedBoardsLoadFailed(adapter, hasRetried, it)
            }
            .doOnSubscribe { editorialBoardsDisposable = it }
            .subscribe(DefaultSubscriber())
    }

    /**
     * Clears the list, shows a toast, logs a non-fatal whose message says whether this was a
     * retry, and arms the retry view. Each retry passes hasRetried = true, so later failures log
     * the retry message.
     */
    private fun onFeaturedBoardsLoadFailed(adapter: TopicPickerAdapter, hasRetried:Boolean, error: Throwable) {
        adapter.hideAll()
        Toaster.showError(this@TopicPickerActivity, getString(StringResources.topic_picker_load_error))
        val message = if (hasRetried) {
            "No topics to display in multi-topic picker after retry"
        } else {
            "No topics to display in multi-topic picker"
        }
        logNonFatal(IllegalStateException(message, error))
        retryButton.visibility = View.VISIBLE
        retryButton.setOnClickListener {
            loadEditorialBoards(adapter, hasRetried = true)
        }
    }

    /**
     * Handler for displaying the editorial boards once loaded in
     *
     * @param adapter: The adapter to hold the boards in
     * @param editorialBoards: The boards to load into the adapter, editorial categories
     */
    private fun onFeaturedBoardsLoaded(adapter: TopicPickerAdapter, editorialBoards: List<TopicInfo>?) {
        // A null or empty result throws here, and the exception ends up in
        // onFeaturedBoardsLoadFailed.
        val mainListTopics = editorialBoards?.takeIf { it.isNotEmpty() }?.toMutableList()
            ?: throw IllegalArgumentException("No results for editorial boards in multi-topic picker")

        // Try to see if we can add any topics first
        val topic = model.getBranchTopic(this)
        // Example: for the list [A, B, C] and link topic B, B is removed and reinserted at 0,
        // giving [B, A, C]. For a link topic T not in the list, the result is [T, A, B, C]. In
        // both cases the topic is preselected, and the list never holds it twice.
        topic?.let {
            model.selectedTopics[it.remoteid] = it
            mainListTopics.apply {
                this.removeIf { topicInfo ->
                    topicInfo.remoteid == topic.remoteid
                }
                add(0, it)
            }
        }

        // Rows are rebuilt before the state switch, so the refresh in showTopics reads the new
        // rows.
        adapter.setTopics(mainListTopics)
        adapter.showTopics()
    }

    /**
     * Open so subclasses can supply another source; only the editorialResults of the response are
     * passed on.
     */
    protected open fun getEditorialBoards(): Observable<List<TopicInfo>> =
        FlipboardManager.instance.flapClient.client.recommendedBoards()
            .subscribeOnIo()
            .observeOnMain()
            .map {
                it.editorialResults
            }

    /**
     * Update the button state based on whether or not the user has selected 3 or more categories.
     */
    private fun updateCtaColor() {
        // Example: with 0 selected, the button shows the select text with 3. With 2 selected, it
        // shows the select-more text with 3 − 2 = 1. In both cases it is disabled. With 3 or more
        // selected, it shows continue, is enabled and takes the primary text color.
        if (model.selectedTopics.size < 3) {
            if (model.selectedTopics.size == 0) {
                continueButton.text = getString(StringResources.topic_picker_select_count, 3)
            } else {
                continueButton.text = getString(StringResources.topic_picker_select_more_count, 3 - model.selectedTopics.size)
            }

            continueButton.setBackgroundTintColor(disabledColor)
            continueButton.isEnabled = false
        } else {
            continueButton.setText(StringResources.continue_button)
            continueButton.isEnabled = true
            continueButton.setBackgroundTintColor(primaryTextColor)
        }
    }

    private inner class TopicPickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * 4 is the per-row maximum, matched by TopicRowHolder(4) in onCreateViewHolder.
         */
        private var topicList: TopicTagRowsController =
            TopicTagRowsController(this@TopicPickerActivity, 4)

        /**
         * Each state setter is followed by a full refresh, since the item count and view types are
         * read from topicList on every call.
         */
        fun hideAll() {
            topicList.state = TopicTagRowsController.TopicListState.HIDE_ALL
            notifyDataSetChanged()
        }

        fun showLoading() {
            topicList.state = TopicTagRowsController.TopicListState.LOADING
            notifyDataSetChanged()
        }

        fun showTopics() {
            topicList.state = TopicTagRowsController.TopicListState.TOPICS_LIST
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // View type 1 gets the inflated header; any other type gets a topic row of four
                // slots.
                1 -> HeaderViewHolder(parent)
                else -> TopicRowHolder(4)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Header holders have nothing to bind; every row handed to a TopicRowHolder is cast to
            // TopicRow.
            if (holder is TopicRowHolder) {
                val item = topicList.getRows()[position]
                holder.bind(item as TopicTagRowsController.TopicRowItem.TopicRow)
            }
        }

        override fun getItemCount(): Int {
            return topicList.getRows().size
        }

        override fun getItemViewType(position: Int): Int {
            return topicList.getRows()[position].type
        }

        /** Lays the topics out afresh (a new controller, as the controller only appends rows). */
        fun setTopics(mainListTopics: List<TopicInfo>) {
            // The controller is replaced without notifying; the caller's showTopics does the
            // refresh.
            topicList = TopicTagRowsController(this@TopicPickerActivity, 4).apply { layoutTopics(mainListTopics) }
        }
    }

    private inner class TopicRowHolder(maxTopicsPerRow: Int) : RecyclerView.ViewHolder(TopicRowLayout(this@TopicPickerActivity, maxTopicsPerRow)) {
        /**
         * The click listener is attached once, when the holder is created, so recycled holders
         * keep it.
         */
        private val topicTagViews: List<TopicTagView> = (itemView as TopicRowLayout).topicTagViews

        init {
            for (topicTagView in topicTagViews) {
                topicTagView.setOnClickListener(onTopicClick)
                topicTagView.setTouchScalingEnabled(true)
            }
        }

        fun bind(topicRow: TopicTagRowsController.TopicRowItem.TopicRow) {
            val topics = topicRow.topics
            topicTagViews.forEachIndexed { index, it ->

                val topicInfo = topics.getOrNull(index)

                if (topicInfo != null) {
                    // The HashSet keeps a row that is bound again from counting twice in
                    // number_items.
                    model.displayedTopicIds.add(topicInfo.remoteid)
                    it.tag = topicInfo
                    it.setTopicText(topicInfo.title)
                    // Selection is restored from the model, not from the recycled view's old
                    // state.
                    it.isSelected = model.selectedTopics.containsKey(topicInfo.remoteid)
                    it.visibility = View.VISIBLE
                } else {
                    // Slots beyond the number of topics in a shorter row are cleared and removed
                    // from the layout.
                    it.text = null
                    it.visibility = View.GONE
                }
            }
        }
    }

    private class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
        .inflate(Layout.topic_picker_header, parent, false))

    /**
     * A ViewModel for TopicPickerActivity to handle UI data.
     */
    class TopicPickerViewModel(private val branchRepository: BranchRepository) : BaseViewModel() {
        /**
         * Keyed by remoteid, so each topic has at most one entry.
         */
        val selectedTopics = HashMap<String, TopicInfo>()
        val displayedTopicIds = HashSet<String>()

        fun getBranchTopic(context: Context): TopicInfo? =
            getBranchData(context)?.let {
                // Built from the link's topic id and name; the result is null when there is no
                // link data.
                TopicInfo(
                    it.topicId,
                    it.topicName,
                    true
                )
            }

        fun getBranchData(context: Context): DeepLinkData? =
            branchRepository.getLinkData(context)

        /**
         * Read from the repository on each access; usageCategory caches its first result.
         */
        val isFromBranch: Boolean
            get() = branchRepository.isFromBranchLink()
    }

    /**
     * Open so subclasses can report another source; it is used in the usage events, the login call
     * and the launch intent.
     */
    protected open val navFrom: String = "firstlaunch"

    protected fun onFirstLaunchCompleted(isMember: Boolean) {
        OnboardingFlow.completeTopicPicker(isMember, navFrom)
    }

    override fun getPageId(): String = "topic_picker"

    override fun provideViewModel() = model

    /**
     * Decided on the first event and kept for the life of the activity.
     */
    private val usageCategory: EventCategory by lazy {
        when {
            model.isFromBranch -> EventCategory.branch_firstlaunch
            else -> EventCategory.firstlaunch
        }
    }

    companion object {
        /**
         * Always starts the base TopicPickerActivity class, not a subclass.
         */
        fun start(context: Context) {
            Intent(context, TopicPickerActivity::class.java).apply {
                context.startActivity(this)
            }
        }
    }
}
