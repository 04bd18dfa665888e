/*
 * Keeps an in-memory map of user comm items by id, filled from a registry, from the bulk refresh
 * and from per-id fetches, plus a set of tip ids marked as seen that gates several tips. Public
 * show methods go through loadAndShow, which serves a cached item at once while refreshing it in
 * the background, or fetches it when absent. displayUserComm then picks a tooltip, snackbar,
 * toast, dialog, full screen or slide-up sheet from the item's type and display style, and logs
 * enter and exit usage events. Button presses go to performAction, which opens URL deep links or
 * marks the next tip of a SEQUENCE as seen before calling the caller's callback. currentSection is
 * set only by showTopicAddedCheckItOut, so the topic tips that read it show nothing until that tip
 * has loaded.
 */
package app.cache

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import rx.DefaultSubscriber
import events.EventBus
import flipboard.activities.EduFullScreenActivity
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.gui.Tooltip
import flipboard.gui.board.BoardUsageTracker
import flipboard.gui.board.HomeCarouselActivity
import flipboard.io.SectionRefresher
import flipboard.model.FeedSectionLink
import flipboard.model.UserCommsAction
import flipboard.model.UserCommsActionType
import flipboard.model.UserCommsDisplayType
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsResponse
import flipboard.model.UserCommsType
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.config
import flipboard.toolbox.usage.UsageEvent
import ids.IdResources
import io.reactivex.rxjava3.core.Observable
import strings.StringResources
import util.ContextUtils
import util.FormatUtils
import util.getColorCompat
import util.observeOnMain
import util.subscribeOnIo

/**
 * Loads, caches and displays user comms: tooltips, dialogs, snackbars, toasts and EDU screens.
 */
object UserCommsManager {

    // section remembered by the topic tips, used to format the titles of later tips
    private var currentSection: Section? = null

    // emits the ids of tips that are marked as seen
    private val recentTips = EventBus<String>()
    // cache of full screen activity return callbacks
    private val actionCallbacks = mutableMapOf<String, (activity: FlipboardActivity, responseString: String?) -> Unit>()

    /**
     * Written by cacheResponse, cacheItem and loadCache, and read by loadUserComm, onActionTaken
     * and dismissUserComm; a later write for the same id replaces the earlier item.
     */
    private val itemCache = mutableMapOf<String, UserCommsItem>() // userCommsId to UserCommsItem mapping
    /**
     * An id is added by markTipSeen and removed by forgetSeenTip whenever its item is displayed,
     * so a tip gated on this set shows once per mark.
     */
    private val seenTips = mutableSetOf<String>() // userCommsIds marked as seen

    /**
     * Locks the same object monitor as markTipSeen, onActionTaken and dismissUserComm.
     */
    @Synchronized
    private fun forgetSeenTip(userCommsId: String) {
        seenTips.remove(userCommsId)
    }

    /**
     * Ids already cached are overwritten by the response's items, and cached ids missing from the
     * response are kept.
     */
    private fun cacheResponse(response: UserCommsResponse) {
        for (item in response.results) {
            itemCache[item.id] = item
        }
    }

    /**
    * format dialog or toast messages with the given arg
    */
    private fun formatMessage(message: String?, arg: String): String? {
        // A null or empty message gives null, which the callers treat as a missing title or
        // description; otherwise the message is the format pattern, so "%s added" with "Tech"
        // gives "Tech added".
        return when {
            (message.isNullOrEmpty()) -> null
            else -> String.format(message, arg)
        }
    }

    /**
     * Log an event when a messages is displayed (enter)
     */
    private fun logEnterEvent(item: UserCommsItem) {
        // The display style is added only when the item has one, and the item id goes into
        // item_type.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm).apply {
            set(UsageEvent.CommonEventData.type, item.type.toString())
            item.displayStyleType?.let {
                set(UsageEvent.CommonEventData.display_style, item.displayStyleType.toString())
            }
            set(UsageEvent.CommonEventData.item_type, item.id)
        }.submit()
    }

    /**
     * Log an event when a messages will be dismissed (exit)
     */
    private fun logExitEvent(userCommsItem: UserCommsItem,
                             actionTaken: Boolean,
                             pagesSeen: Int? = null,
                             modifyExitUsageEvent: ((UsageEvent, actionTaken: Boolean) -> UsageEvent?)? = null) {
        // Mirrors the enter event's fields so enter and exit events for one item can be paired by
        // type and id.
        var usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm).apply {
            set(UsageEvent.CommonEventData.type, userCommsItem.type.toString())
            userCommsItem.displayStyleType?.let {
                set(UsageEvent.CommonEventData.display_style, userCommsItem.displayStyleType.toString())
            }
            set(UsageEvent.CommonEventData.item_type, userCommsItem.id)
            // target_id is set to accept only when the user took the accept action; otherwise the
            // field is left unset.
            if (actionTaken) {
                set(UsageEvent.CommonEventData.target_id, UsageEvent.CommonEventData.accept)
            }
        }
        // page_num is added only when a page count is passed.
        if (pagesSeen != null) {
            usageEvent.set(UsageEvent.CommonEventData.page_num, pagesSeen)
        }
        // The hook may edit or replace the event; a null return falls back to the event built
        // above. For example, showToxicWarning's hook rewrites target_id here, after the accept
        // value has been set.
        usageEvent = modifyExitUsageEvent?.invoke(usageEvent, actionTaken) ?: usageEvent
        usageEvent.submit()
    }

    /**
     * The defaults copy the item's own fields, so callers pass only what they override, such as a
     * formatted title or a deep link. Each branch checks the inputs its widget needs and logs a
     * non-fatal error instead of showing anything when they are missing.
     */
    private fun displayUserComm(
            item: UserCommsItem,
            activity: Activity,
            anchorView: View? = null,
            deepLink: String? = item.acceptButtonAction?.value,
            title: String? = item.title,
            description: CharSequence? = item.description,
            actionCallback: ((deepLink: String?, which: Int?) -> Unit)? = null,
            onShown: (() -> Unit)? = null,
            activityCallback: ((activity: FlipboardActivity, responseString: String?) -> Unit)? = null,
            modifyExitUsageEvent: ((UsageEvent, actionTaken: Boolean) -> UsageEvent?)? = null) {

        // always clear the seen state of this tip
        forgetSeenTip(item.id)
        // Captured by the accept listeners, which set it to true, and read by the dismiss
        // listeners, so each exit event records whether the user accepted.
        var actionTaken = false
        when (item.type) {
            UserCommsType.TOOLTIP -> {
                if (anchorView != null && title != null) {
                    // The elvis applies only to the else branch: without an accept action a
                    // missing close title becomes "", but with an accept action a null
                    // acceptButtonTitle passes through unchanged.
                    val buttonTitle = if (item.acceptButtonAction != null) item.acceptButtonTitle else item.closeButtonTitle ?: ""
                    // The button click logs the exit with actionTaken equal to whether an accept
                    // action exists, then runs that action.
                    Tooltip(activity,
                            anchorView,
                            item.orientation,
                            backgroundColor = activity.getColorCompat(android.R.color.transparent),
                            text = title,
                            // without an accept action the button acts as a close button
                            buttonText = buttonTitle,
                            isHint = (item.displayStyleType == UserCommsDisplayType.HINT),
                            onButtonClicked = {
                                logExitEvent(item, item.acceptButtonAction != null, modifyExitUsageEvent =  modifyExitUsageEvent)
                                performAction(activity, item.acceptButtonAction, deepLink, actionCallback = actionCallback)
                            }).apply {
                        isOutsideTouchable = true
                        showBalloon(true)
                    }.also {
                        // Showing is deferred through FlipboardManager's post, so onShown and the
                        // enter event fire when the posted block runs, not during this call.
                        FlipboardManager.instance.post {
                            it.show()
                            onShown?.invoke()
                            logEnterEvent(item)
                        }
                    }
                } else {
                    // Both an anchor view and a title are required; the item is skipped otherwise.
                    logNonFatal(IllegalStateException("Tried to show a tooltip without an anchor view or a title: ${item.id}"))
                }
            }
            UserCommsType.DIRECT_RESPONSE -> {
                when (item.displayStyleType) {
                    // A snackbar needs a non-empty title and an anchor view to attach to.
                    UserCommsDisplayType.SNACKBAR -> {
                        if (!title.isNullOrEmpty() && anchorView != null) {
                            Snackbar
                                .make(anchorView, title, item.duration)
                                .setAction(item.acceptButtonTitle) {
                                    // The snackbar reports its press as BUTTON_NEUTRAL to the
                                    // callback's which argument.
                                    performAction(activity, item.acceptButtonAction, deepLink, DialogInterface.BUTTON_NEUTRAL, actionCallback)
                                    actionTaken = true
                                }
                                .addCallback(object : Snackbar.Callback() {
                                    // The event code is not inspected, so a swipe, a timeout or an
                                    // action press each log one exit, told apart only by
                                    // actionTaken.
                                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                        super.onDismissed(transientBottomBar, event)
                                        logExitEvent(item, actionTaken,  modifyExitUsageEvent =  modifyExitUsageEvent)
                                    }
                                })
                                .show()
                            // Unlike the tooltip, onShown and the enter event run right after
                            // show().
                            onShown?.invoke()
                            logEnterEvent(item)
                        } else {
                            logNonFatal(IllegalStateException("Tried to show a snackbar without an anchor view or a title: ${item.id}"))
                        }
                    }
                    UserCommsDisplayType.TOAST -> {
                        // A toast gets no title check, no onShown call and no exit event, only the
                        // enter event.
                        Toast.makeText(activity, title, Toast.LENGTH_LONG).show()
                        logEnterEvent(item)
                    }
                    else -> logNonFatal(IllegalStateException("Given display style ${item.displayStyleType} not supported for ${item.id}"))
                }
            }
            UserCommsType.DIALOG -> {
                if (title != null) {
                    // The negative button has no listener and only closes the dialog; the dismiss
                    // listener logs the exit for either button.
                    MaterialAlertDialogBuilder(activity).setUpperCaseTitle(title)
                            .setMessage(description)
                            .setPositiveButton(item.acceptButtonTitle) { _, which ->
                                performAction(activity, item.acceptButtonAction, deepLink, which, actionCallback)
                                actionTaken = true
                            }
                            .setNegativeButton(item.closeButtonTitle, null)
                            .setOnDismissListener { logExitEvent(item, actionTaken, modifyExitUsageEvent = modifyExitUsageEvent) }
                            .show().apply {
                                onShown?.invoke()
                                logEnterEvent(item)
                                // Makes links in the message clickable, such as the HTML link
                                // built in showToxicWarning.
                                findViewById<View>(IdResources.message).apply {
                                    if (this is TextView) {
                                        movementMethod = LinkMovementMethod.getInstance()
                                    }
                                }
                            }
                } else {
                    logNonFatal(IllegalStateException("Tried to show a dialog without a title: ${item.id}"))
                }
            }
            UserCommsType.EDU -> {
                when (item.displayStyleType) {
                    UserCommsDisplayType.FULL_SCREEN -> {
                        // Stores the activity callback under the item id before launching, so
                        // onActionTaken can find it later. The entry stays until a later display
                        // of the same id overwrites it.
                        activityCallback?.let { actionCallbacks[item.id] = it }
                        // Plain let (not ?.let), so the screen is started with a null page when
                        // the item has no pages or an empty list.
                        item.pages?.firstOrNull().let {
                            EduFullScreenActivity.start(activity, item.id, it, UserCommsRegistry.getUserCommIconResId(item.id), item.acceptButtonTitle ?: "")
                        }
                        onShown?.invoke()
                        logEnterEvent(item)
                    }
                    // The secondary button is added only with a non-empty close title. The primary
                    // button needs both an accept title and an accept action; without it
                    // actionTaken stays false and the exit is logged as not accepted.
                    UserCommsDisplayType.SLIDE_UP_SHEET -> {
                        ActionDialog.create(activity, title, description)
                            .setOnDismissListener {
                                logExitEvent(item, actionTaken, modifyExitUsageEvent = modifyExitUsageEvent)
                            }
                            .let { dialog ->
                                if (!item.closeButtonTitle.isNullOrEmpty()) {
                                    dialog.setSecondaryActionText(item.closeButtonTitle)
                                } else {
                                    dialog
                                }
                            }
                            .let { dialog ->
                                if (!item.acceptButtonTitle.isNullOrEmpty() && item.acceptButtonAction != null) {
                                    dialog.setPrimaryActionText(item.acceptButtonTitle) {
                                        performAction(activity, item.acceptButtonAction, deepLink, DialogInterface.BUTTON_POSITIVE, actionCallback)
                                        actionTaken = true
                                    }
                                } else {
                                    dialog
                                }
                            }
                            .show()
                        onShown?.invoke()
                        logEnterEvent(item)

                    }
                    else -> logNonFatal(IllegalStateException("Given display style not supported: ${item.displayStyleType}"))
                }
            }
            else -> Unit
        }
    }

    /**
     * Full screen activity callback
     */
    @Synchronized
    fun onActionTaken(userCommId: String, callingActivity: FlipboardActivity, responseString: String?) {
        // Called back from the full screen screen: logs an accepted exit when the item is cached,
        // then runs the callback stored at display time, if any.
        itemCache[userCommId]?.also {
            logExitEvent(it, true)
        }
        actionCallbacks[userCommId]?.invoke(callingActivity, responseString)
    }

    /**
     * Marks a tip with the given userCommsId as seen and notifies the listeners of [getRecentTips].
     */
    @Synchronized
    fun markTipSeen(userCommsId: String?) {
        // A null id is ignored, and an id already in the set is not posted again until displaying
        // its item removes it.
        userCommsId?.let {
            if (!seenTips.contains(userCommsId)) {
                seenTips.add(userCommsId)
                recentTips.post(userCommsId)
            }
        }
    }

    /**
     * Skipped entirely when the config disables the user comms API; the results are cached on the
     * main thread because doOnNext follows observeOnMain.
     */
    fun refreshUserComms() {
        if (!config.disableUserCommsApi) {
            FlipboardManager.instance.flapClient.client.edus
                    .subscribeOnIo().observeOnMain()
                    .doOnNext {
                        cacheResponse(it)
                    }
                    .subscribe(DefaultSubscriber())
        }
    }

    /**
     * Loads the user comm of a followed topic section and displays it; its action adds the section to home
     * @param activity requesting activity
     * @param followedTopicSection the followed section
     * @param navFrom where the user navigated from
     */
    fun showAddMagazineToHome(activity: FlipboardActivity, followedTopicSection: Section, navFrom: String) {
        // Nothing is shown for an untitled section, since its title fills both the title and the
        // description pattern.
        val sectionTitle = followedTopicSection.title
        if (sectionTitle != null) {
            loadAndShow("add_magazine_to_home") { item ->
                displayUserComm(item, activity,
                        title = formatMessage(item.title, sectionTitle),
                        description = formatMessage(item.description, sectionTitle),
                        actionCallback = { _, _ ->
                            val addToHome = SectionRefresher.addSectionToHome(followedTopicSection, navFrom)
                            BoardUsageTracker.trackSectionAction(addToHome, activity, navFrom, followedTopicSection,
                                    UsageEvent.EventDataType.add_to_home, UsageEvent.MethodEventData.personalize,
                                    showConfirmation = false)
                            if (followedTopicSection.isTopic()) {
                                // Topic sections chain into the check-it-out tip, which also
                                // remembers the section in currentSection for the later topic
                                // tips.
                                showTopicAddedCheckItOut(activity, followedTopicSection, navFrom)
                            } else if (navFrom == "follow_button") {
                                // Only the follow-button path of a non-topic section marks the
                                // follow tab tip as seen.
                                markTipSeen("follow_tab_tip_id")
                            }
                        })
            }
        }
    }

    /**
     * Loads the like feedback user comm and displays it in a snackbar
     * @param view View to use in the snackbar
     * @param authorSectionLink The author's section link
     */
    fun showLikeFeedbackSnackbar(activity: FlipboardActivity, view: View, authorSectionLink: FeedSectionLink) {
        // The accept action's value is used as a format pattern and filled with the author's
        // remoteid; the result is passed positionally as deepLink, not as a button title.
        loadAndShow("like_feedback_snackbar") { userComm ->
            val actionValue = userComm.acceptButtonAction?.value
            // Null when there is no accept action or it has no value; remoteid and title fall back
            // to "" when missing.
            val acceptButtonText = if (userComm.acceptButtonAction == null || actionValue == null) null else formatMessage(actionValue, authorSectionLink.remoteid.orEmpty())
            val title = formatMessage(userComm.title, authorSectionLink.title.orEmpty())
            // The snackbar is shown only when both the deep link and the title come out non-blank,
            // since the SNACKBAR branch needs a non-empty title.
            if (acceptButtonText != null &&
                    !acceptButtonText.isBlank() &&
                    title != null &&
                    !title.isBlank()) {

                displayUserComm(userComm, activity, view, acceptButtonText, title,
                        actionCallback = { _, _ ->
                            // Follow follows the author's section (as the snackbar without the user comms API does).
                            val user = FlipboardManager.instance.user
                            user.followSection(user.findOrCreateSection(authorSectionLink.remoteid.orEmpty(), authorSectionLink.feedType, authorSectionLink.title, authorSectionLink.service, null, false), true, true, "snackbar", null, null, null, null)
                            showSnackbar(view, FormatUtils.format(activity.getString(StringResources.like_feedback_message), authorSectionLink.title), Snackbar.LENGTH_SHORT)
                        })
            }
        }
    }

    /**
     * Shows the personalize_for_you tip, once it is marked as seen and was not shown before
     *
     * @param activity FlipboardActivity
     * @param sectionActionButton view used as anchor for the tooltip
     */
    fun showPersonalizeForYouTip(activity: FlipboardActivity, sectionActionButton: View) {
        // Both conditions must hold: the id was marked seen in this process, and it has not been
        // shown before according to TipPrefs. onShown then records it in TipPrefs, so it shows at
        // most once across runs.
        if (seenTips.contains("personalize_for_you") && !TipPrefs.hasSeen("personalize_for_you")) {
            loadAndShow("personalize_for_you") { item ->
                displayUserComm(item, activity, sectionActionButton,
                        actionCallback = { _, _ -> markTipSeen("follow_tab_tip_id") },
                        onShown = { TipPrefs.markSeen("personalize_for_you", true) })
            }
        }
    }

    /**
     * Shows the topic_added_personalize_tip for the remembered section
     *
     * @param activity requesting the tooltip
     * @param personalizeButtonView view anchoring the tooltip item
     * @param section section that the menu is applied on
     */
    fun showTopicAddedPersonalizeTip(activity: FlipboardActivity, personalizeButtonView: View, section: Section) {
        // The title comes from the remembered currentSection; the section argument is used only to
        // compare ids with it.
        val sectionTitle = currentSection?.title

        if (sectionTitle.isNullOrBlank()) {
            return
        }
        // Requires that the remembered section is the one passed in and that the tip id was marked
        // seen.
        if (currentSection?.sectionId == section.sectionId && seenTips.contains("topic_added_personalize_tip")) {
            loadAndShow("topic_added_personalize_tip") { item ->
                displayUserComm(item, activity, personalizeButtonView,
                        title = formatMessage(item.title, currentSection?.title ?: ""))
            }
        }
    }

    /**
     * Gated only by TipPrefs, and onShown marks it, so it shows at most once across runs.
     */
    fun showTopicAddedCheckItOut(activity: FlipboardActivity, followedTopicSection: Section, navFrom: String) {
        if (!TipPrefs.hasSeen("topic_added_to_home_check_it_out")) {
            loadAndShow("topic_added_to_home_check_it_out") { item ->
                currentSection = followedTopicSection       // used to format the titles of later tips
                displayUserComm(item, activity, activity.contentView,
                        actionCallback = { _, _ ->
                            val sectionItemIndex = HomeCarouselActivity.Companion.SectionTarget(followedTopicSection.remoteId)
                            activity.startActivity(HomeCarouselActivity.createIntent(activity, navFrom, sectionItemIndex))
                        },
                        onShown = { TipPrefs.markSeen("topic_added_to_home_check_it_out", true) })
            }
        }
    }

    /**
     * Unlike showTopicAddedPersonalizeTip, this does not check which section the view belongs to.
     */
    fun showTopicAddedToHomeTip(activity: FlipboardActivity, sectionView: View) {
        val sectionTitle = currentSection?.title
        if (!sectionTitle.isNullOrBlank() && seenTips.contains("topic_added_to_home_tip")) {
            loadAndShow("topic_added_to_home_tip") { item ->
                displayUserComm(item, activity, sectionView,
                        title = formatMessage(item.title, currentSection?.title ?: ""))
            }
        }
    }

    /**
     * Registry items are loaded only into an empty cache, so once any item is cached, from the API
     * or earlier, the registry is not read again.
     */
    fun loadCache(context: Context) {
        // fill the cache from the registry when it is empty
        if (itemCache.isEmpty()) {
            itemCache.putAll(UserCommsRegistry.buildUserComms(context))
        }
    }

    /**
     * Logs the exit event of a cached user comm that was dismissed
     */
    @Synchronized
    fun dismissUserComm(userCommId: String) {
        // Logs a non-accepted exit; an id missing from the cache logs nothing.
        itemCache[userCommId]?.also {
            logExitEvent(it, false)
        }
    }

    private fun cacheItem(userCommsId: String, item: UserCommsItem) {
        itemCache[userCommsId] = item
    }

    /**
     * With a cached item the caller gets it at once, and the background fetch only refreshes the
     * cache for the next call. Without one the caller waits for the fetch, which caches the item
     * on success.
     */
    private fun loadUserComm(userCommsId: String): Observable<UserCommsItem> {
        itemCache[userCommsId]?.let {
            // serve the cached item and refresh it in the background
            val cachedUserComms = Observable.just(it)
            fetchUserComm(userCommsId).subscribe(DefaultSubscriber())
            return  cachedUserComms
        }
        return fetchUserComm(userCommsId)
    }

    private fun fetchUserComm(userCommsId: String): Observable<UserCommsItem> {
        // cacheItem runs on the main thread because doOnNext follows observeOnMain.
        return FlipboardManager.instance.flapClient.getUserComm(userCommsId).subscribeOnIo().observeOnMain().doOnNext {
            cacheItem(userCommsId, it)
        }
    }

    /**
     * Listeners receive each id that markTipSeen newly adds.
     */
    fun getRecentTips(): EventBus<String> {
        // let others listen for new tips
        return recentTips
    }

    /**
     * Run the action of the user comm item
     * - open the deep link, if any
     * - mark the next tip of a sequence as seen
     * - call the action callback, if any
     */
    private fun performAction(activity: Activity, action: UserCommsAction?, deepLink: String? = null, which: Int? = null, actionCallback: ((deepLink: String?, which: Int?) -> Unit)? = null) {
        // A null action matches no branch and only reaches the callback.
        when (action?.type) {
            // open the deep link
            UserCommsActionType.URL -> {
                when (deepLink) {
                    null -> { }
                    else -> {
                        Intent(android.content.Intent.ACTION_VIEW).apply {
                            Uri.parse(deepLink).apply {
                                data = buildUpon().appendQueryParameter("navFrom", "snackbar").build()
                            }
                            activity.startActivity(this)
                        }
                    }
                }
            }
            UserCommsActionType.SEQUENCE -> {
                // The action's value is taken as the id of the next tip, which gated tips such as
                // personalize_for_you check later.
                action.value?.let { userCommsId ->
                    // mark tip seen
                    markTipSeen(userCommsId)
                }
            }
            else -> { }
        }
        // Runs for every action type and for a null action; it receives the action's raw value,
        // not the formatted deepLink, together with the button constant.
        actionCallback?.invoke(action?.value, which)
    }

    /**
     * Loads the user comm (cached or from the API) and passes it to [onLoaded]; errors go to [onError]
     */
    private fun loadAndShow(userCommId: String, onError: ((Throwable) -> Unit)? = null, onLoaded: (UserCommsItem) -> Unit) {
        // observeOnMain is applied again so onLoaded runs on the main thread for both paths,
        // including the cached Observable.just, which does not pass through fetchUserComm's
        // scheduling.
        loadUserComm(userCommId)
            .observeOnMain()
            .doOnNext {
                onLoaded(it)
            }
            .doOnError {
                // The error reaches onError here, before the subscriber receives it.
                onError?.invoke(it)
            }.subscribe(DefaultSubscriber())
    }


    /**
    * Generic function to show a user comm
    *
     * @param: userCommId: ID of the user comm
     * @param: anchorView: view that anchors tooltips and snackbars
     * @param: actionCallback: function to call after handling common event changes in UserCommsManager
     * @param: activityCallback: function to call after handling events EDU specific actions within FlipboardActivity.
     * @param: onError: to be called when there's any error fetching item
     * @param: onShown: a callback that gets invoked when the user comm is shown
     */
    fun showUserComm(
        activity: Activity,
        userCommId: String,
        anchorView: View? = null,
        actionCallback: ((deepLink: String?, which: Int?) -> Unit)? = null,
        activityCallback: ((activity: FlipboardActivity, responseString: String?) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
        onShown: (() -> Unit)? = null) {

        // No title, description or deep link overrides and no exit event hook are passed, so the
        // item's own fields are shown as they are.
        loadAndShow(userCommId, onError = onError) { userCommsItem ->
            displayUserComm(
                userCommsItem,
                activity = activity,
                anchorView = anchorView,
                onShown = onShown,
                actionCallback = actionCallback,
                activityCallback = activityCallback,
            )
        }
    }

    /**
     * The lint warning is suppressed because the resource string is formatted with the guidelines
     * URL argument.
     */
    @SuppressLint("StringFormatInvalid")
    fun showToxicWarning(activity: FlipboardActivity, actionCallback: ((deepLink: String?, which: Int?) -> Unit)?) {

        // The description is HTML from a string resource, made clickable by the LinkMovementMethod
        // set in the dialog branch.
        loadAndShow("toxic_warning_dialog") { userCommsItem ->
            displayUserComm(
                userCommsItem,
                activity = activity,
                anchorView = null,
                description = Html.fromHtml(
                    activity.getString(
                        StringResources.toxic_warning_message,
                        config.communityGuidelinesURLString
                    )
                ),
                actionCallback = actionCallback,
                modifyExitUsageEvent = modifyExitUsageEvent@ { it, actionTaken ->
                    it.set(
                        UsageEvent.CommonEventData.target_id,
                        if (actionTaken) null else UsageEvent.CommonEventData.accept
                    )
                    // Rewrites target_id: accept when no action was taken, null when the user
                    // accepted, replacing the value set in logExitEvent.
                    it
                }
            )
        }
    }
}
