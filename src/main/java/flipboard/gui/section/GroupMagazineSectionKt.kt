/*
 * Runs group magazine flows: linking a topic board to a magazine, accepting a contributor invite,
 * and removing the current user from a magazine's contributors. An invite goes from handleInvite
 * to showAcceptInviteDialog. That shows either an ActionDialog, when an account is needed and
 * possibly after showLoginPrompt, or an InviteCardView bottom sheet. Both lead to
 * acceptContributorInvite, which calls the accept API, refreshes the user's magazines and reports
 * through its callback once the section is loaded. Accepted section ids are kept as a JSON string
 * list in shared preferences, and maybePromptContributor shows a one-time snackbar for an id found
 * there, then drops it.
 */
package flipboard.gui.section

import android.content.Intent
import androidx.fragment.app.DialogFragment
import app.cache.SignInManager
import app.SnackbarHelper
import com.flipboard.bottomsheet.BottomSheetLayout
import app.dialog.DialogCallback
import app.dialog.MessageDialog
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.LaunchActivity
import flipboard.gui.ActionDialog
import flipboard.gui.InviteCardView
import flipboard.gui.Toaster
import flipboard.gui.board.BoardUsageTracker
import flipboard.gui.board.SheetViewTransformer
import flipboard.io.SectionRefresher
import flipboard.model.Invite
import flipboard.service.AppPreferences
import flipboard.service.BoardAddedEvent
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.service.UserEventBus
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityLauncher
import json.JsonSerialization
import json.TypeDescriptor
import rx.DefaultSubscriber
import res.R
import util.ContextUtils
import util.MainHandler
import util.Observer
import util.StringFormatter
import util.applySchedulers
import util.subscribeOnIo

/**
 * Looks through the user's boards for one whose root topic remoteid equals rootTopicId and links a
 * match to the magazine. Otherwise it creates a board with rootTopicId as both root and only
 * topic, then links that. The block given to y opens magazine creation for the same section and
 * topic.
 */
fun findOrGalleNexBoard(activity: FlipboardActivity, magazineSection: Section, rootTopicId: String, userId: String?) {
    FlipboardManager.instance.flap.getBoards().applySchedulers().O { response ->
        val section = response.results.find { it.rootTopic?.remoteid == rootTopicId }
        if (section != null) {
            // The user already has a board for this topic
            addBoardToMagazine(Section(section), magazineSection, rootTopicId)
        } else {
            // userId may be null and is passed as is; first() takes the first returned section and
            // throws if results is empty.
            val createSectionObservable = FlipboardManager.instance.flap.api.createBoard(userId, rootTopicId, listOf(rootTopicId)).e0 {
                Section(it.results.first())
            }
            createSectionObservable.subscribeOnIo().O { boardSection ->
                UserEventBus.post(BoardAddedEvent(FlipboardManager.instance.user, boardSection.remoteId))
                // form gets 1 and the new board's tocSection here, and 0 with no section in the C
                // block below.
                BoardUsageTracker.form("topical_board", 1, "home_carousel", boardSection.tocSection)
                SectionRefresher.refresh(boardSection, "board_creation").d(DefaultSubscriber())
                // The BoardAddedEvent is posted and the refresh started before linking, so the new
                // board is known before the magazine is associated with it.
                addBoardToMagazine(boardSection, magazineSection, rootTopicId)
            }.C {
                BoardUsageTracker.form("topical_board", 0, "home_carousel")
            }
        }
    }.y {
        BoardUsageTracker.openMagazineCreate(activity, magazineSection, rootTopicId, "magazine_create")
    }.d(DefaultSubscriber())
}

// Emits 1 when the board was linked to the magazine, 0 on failure
private fun addBoardToMagazine(smartMagazine: Section, magazineSection: Section, rootTopicId: String) =
    FlipboardManager.instance.flap.api.addMagazinesToBoard(smartMagazine.boardId, listOf(magazineSection.remoteId), smartMagazine.tocSection.version)
        .applySchedulers().e0 {
        1
    }.k0 {
        0
    }.E { success ->
        UsageEvent.create(UsageEvent.EventAction.associate_board, UsageEvent.EventCategory.magazine).apply {
            set(UsageEvent.CommonEventData.type, if (magazineSection.isPrivate) UsageEvent.EventDataType.private_mag else UsageEvent.EventDataType.public_mag)
            set(UsageEvent.CommonEventData.magazine_id, magazineSection.remoteId)
            set(UsageEvent.CommonEventData.target_id, rootTopicId)
            set(UsageEvent.CommonEventData.section_id, smartMagazine.remoteId)
            set(UsageEvent.CommonEventData.success, success)
        }.submit()
    }

/**
 * needsAccountForInvite picks the path: an ActionDialog whose primary action accepts the invite,
 * or a bottom sheet with an InviteCardView whose callback reports accept or decline.
 */
private fun showAcceptInviteDialog(activity: FlipboardActivity, section: Section, invite: Invite) {
    if (section.needsAccountForInvite) {
        val title = activity.getString(R.string.accept_invite_dialog_title)
        val msgFormat = activity.getString(R.string.contributor_invite_auth_dialog_description)
        val msg = StringFormatter.format(msgFormat, invite.authorDisplayName, invite.title)
        val dialog = ActionDialog.create(activity, title, msg, true, false)
        dialog.setPrimaryActionRes(R.string.create_account_for_invite_button) {
            // With pending account details, the invite is accepted only after showLoginPrompt
            // reports a successful login; otherwise it is accepted at once.
            if (SignInManager.hasPendingAccountDetails()) {
                showLoginPrompt(activity, section, invite) {
                    acceptInviteWithProgress(activity, section, invite, dialog)
                }
            } else {
                acceptInviteWithProgress(activity, section, invite, dialog)
            }
        }
        dialog.setSecondaryActionRes(R.string.not_now)
        dialog.show()
    } else {
        // Shared by the card callback and the dismiss listener; it is set before dismissSheet so
        // the listener sees the outcome.
        var accepted = false
        val inviteCardView = InviteCardView(activity)
        inviteCardView.bind(section, invite) {
            accepted = it
            activity.bottomSheetLayout.dismissSheet()

            // On acceptance the section id is stored so maybePromptContributor can show its
            // snackbar later, and a hint is shown after a delay.
            if (it) {
                addPrompt(section.remoteId)
                showPromptHint(activity)
            }
        }
        val sheetLayout = activity.bottomSheetLayout
        sheetLayout.setPeekSheetTranslation(MainHandler.offscreenDistance().toFloat())
        sheetLayout.showWithSheetView(inviteCardView, SheetViewTransformer())
        // If the sheet closes without acceptance, the app restarts at LaunchActivity tagged
        // "group_magazine_not_now". The listener then removes itself, so it acts once and leaves
        // later sheets on the same layout alone.
        sheetLayout.addOnSheetDismissedListener(object : l6.b_2 {
            override fun a(bottomSheetLayout: BottomSheetLayout) {
                if (!accepted) {
                    val intent = LaunchActivity.buildIntent(sheetLayout.context, "group_magazine_not_now").apply {
                        // NEW_TASK with CLEAR_TASK starts a fresh task and drops the current back
                        // stack, so Back does not return to the invite screen.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    activity.startActivity(intent)
                }
                bottomSheetLayout.removeOnSheetDismissedListener(this)
            }
        })
    }
}

/**
 * The positive button starts a login-only AccountLoginActivity with request code 10026 and runs
 * performActionAfterLogin only when the result isSuccess. A failed or cancelled login does nothing
 * further.
 */
fun showLoginPrompt(activity: FlipboardActivity, section: Section, invite: Invite, performActionAfterLogin: () -> Unit) {
    val dialog = MessageDialog()
    dialog.setTitleRes(R.string.create_account_for_invite_title)
    val message = StringFormatter.format(activity.getString(R.string.create_account_for_invite_description), invite.title)
    dialog.setMessage(message)
    dialog.setPositiveButtonRes(R.string.login_to_account_button)
    dialog.setNegativeButtonRes(R.string.cancel_button)
    dialog.setCallback(object : DialogCallback() {
        override fun onPositive(dialog: DialogFragment) {
            AccountLoginActivity.launchForResult(activity, "invite",
                isLoginOnly = true,
                requestCode = 10026) {
                if (it.isSuccess) {
                    performActionAfterLogin()
                }
            }
        }

        override fun onNegative(dialog: DialogFragment) {
            // Cancelling keeps the activity open only when the user already follows the section.
            if (!section.isFollowed) {
                activity.finish()
            }
        }
    })
    dialog.show(activity.supportFragmentManager, "create_for_invite")
}

/**
 * Adds the "auth/" prefix if missing before the magazine lookup: "abc" becomes "auth/abc", and
 * "auth/abc" stays as is. It returns silently without a dialog when there is no such magazine, the
 * magazine has no magazineTarget, or the current user is not among the section's contributors.
 */
fun showRemoveSelfDialog(activity: FlipboardActivity, section: Section) {
    val sectionId = section.remoteId.let {
        if (!it.startsWith("auth/")) {
            "auth/$it"
        } else {
            it
        }
    }
    val user2 = FlipboardManager.instance.user
    val magazine = user2.findMagazine(sectionId) ?: return
    val magazineTarget = magazine.magazineTarget ?: return

    val currentUser = section.contributors?.find {
        it.userid == user2.uid
    } ?: return

    with(MessageDialog()) {
        setTitleRes(R.string.remove_self_from_contributors_title)
        setMessage(String.format(activity.getString(R.string.remove_self_from_contributors_alert_message_format), section.title))
        setPositiveButtonRes(R.string.remove_self_from_contributors)
        setNegativeButtonRes(R.string.cancel_button)
        setCallback(object : DialogCallback() {
            override fun onPositive(dialog: DialogFragment) {
                section.removeContributor(magazineTarget, currentUser, object : FlapClient.FlipboardCallback<Map<String, Any>> {
                    override fun onSuccess(result: Map<String, Any>) {
                        FlipboardManager.instance.user.refreshMagazines()
                        // magazine is the object found before removal; when it is not visible the
                        // activity is finished through a posted task, and only while it is still
                        // active.
                        if (magazine.isMagazineVisible()) {
                            SectionFetcher.fetch(section, false, false)
                        } else {
                            // The magazine can no longer be shown, so leave it
                            if (activity.isActive) {
                                FlipboardManager.instance.post {
                                    activity.finish()
                                }
                            }
                        }
                    }

                    // The failure toast is shown only while the activity is active, so a closed
                    // screen gets no toast.
                    override fun onError(message: String) {
                        if (activity.isActive) {
                            Toaster.show(activity, activity.getString(R.string.failed_to_remove_self_from_contributor))
                        }
                    }

                })
            }
        })
        show(activity, "remove_self_from_contributors")
    }
}

/**
 * Does nothing for an inactive activity. A logged-out user has the first-launch smartlink message
 * turned off, is sent to the "invite" launch intent with extra_show_invite_dialog set, and this
 * activity is finished.
 */
fun handleInvite(activity: FlipboardActivity, section: Section, invite: Invite) {
    if (!activity.isActive) {
        return
    }
    if (!FlipboardManager.instance.isLoggedIn) {
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply()
        activity.startActivity(ActivityLauncher.createIntent(activity, "invite").apply { putExtra("extra_show_invite_dialog", true) })
        activity.finish()
    } else {
        showAcceptInviteDialog(activity, section, invite)
    }
}

/**
 * Preference key for the JSON list of section ids whose accepted invite still awaits its snackbar.
 */
private const val CONTRIBUTOR_INVITE_PROMPT = "group_magazine_prompt_list"

/**
 * Null or blank stored text gives a new empty list; otherwise the parsed list is copied into a
 * mutable list so callers can edit it and save it back.
 */
private fun getPromptList(): MutableList<String> {
    val json = ContextUtils.readString(AppPreferences.getSharedPreferences(), CONTRIBUTOR_INVITE_PROMPT)

    return if (json != null && !json.isBlank()) {
        JsonSerialization.fromJson(json, TypeDescriptor<List<String>>()).toMutableList()
    } else {
        ArrayList()
    }
}

private fun savePromptList(list: List<String>) {
    val json = JsonSerialization.toJson(list)
    FlipboardManager.instance.sharedPreferences.edit().putString(CONTRIBUTOR_INVITE_PROMPT, json).apply()
}

/**
 * Read, modify and write with no duplicate check: an id added twice is stored twice.
 */
private fun addPrompt(boardId: String) {
    val list = getPromptList()
    list.add(boardId)
    savePromptList(list)
}

/**
 * remove drops only the first occurrence; the list is saved even when the id was absent.
 */
fun removePromptFor(remoteId: String) {
    val list = getPromptList()
    list.remove(remoteId)
    savePromptList(list)
}

/**
 * Shows the "glad you accepted" snackbar only when this section's id is in the stored list; its
 * action opens the board and records the open.
 */
fun maybePromptContributor(activity: FlipboardActivity, section: Section) {
    val promptList = getPromptList()
    if (promptList.contains(section.remoteId)) {
        SnackbarHelper.showWithAction(activity.bottomSheetLayout, activity, R.string.we_are_glad_you_accepted, R.string.go_to_board) {
            BoardUsageTracker.openBoard(activity, section)
            BoardUsageTracker.trackBoardOpened(section)
        }
        // The prompt is shown only once per section
        promptList.remove(section.remoteId)
        savePromptList(promptList)
    }
}

/**
 * The usage event is submitted before the request is made. The first E block ends first launch if
 * needed, refreshes magazines and reports true once the section is loaded. The second opens the
 * section from a response that has created set. The C block shows a failure dialog that reports
 * false.
 */
fun acceptContributorInvite(activity: FlipboardActivity, section: Section, invite: Invite, callback: ((Boolean) -> Unit)?) {
    UsageEvent.create(UsageEvent.EventAction.accept_contributor_invite, UsageEvent.EventCategory.general).apply {
        set(UsageEvent.CommonEventData.section_id, section.remoteId)
        set(UsageEvent.CommonEventData.magazine_id, invite.magazineTarget)
    }.submit()

    FlipboardManager.instance.flap.api.acceptInvite(invite.magazineTarget, invite.inviteToken).v0(io.reactivex.rxjava3.schedulers.Schedulers.io()).h0(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).E { acceptInviteResponse ->
        if (FlipboardManager.instance.isFirstLaunch()) {
            FlipboardManager.instance.endFirstLaunch()
            FlipboardManager.instance.user.onFirstLaunchEnded()
        }
        FlipboardManager.instance.user.refreshMagazines()

        // The observer is added before SectionFetcher.fetch starts, so the end-of-fetch message is
        // not missed.
        if (!section.isLoaded) {
            // Report the result once the section has been fetched
            section.addObserver(object : Observer<Section, Section.Message, Any?> {
                override fun onMessage(section: Section, m: Section.Message, arg: Any?) {
                    // An IN_PROGRESS message with arg false counts as the end of the fetch. The
                    // observer removes itself first, so the callback is posted at most once.
                    if (m == Section.Message.IN_PROGRESS && arg == false) {
                        section.removeObserver(this)
                        FlipboardManager.instance.post {
                            callback?.invoke(true)
                        }
                    }
                }
            })
            SectionFetcher.fetch(section, true, false)
        } else {
            callback?.invoke(true)
        }
    }.E {
        val tocSection = it.results?.firstOrNull()
        // Needs both a first result and created; otherwise nothing is opened here.
        if (tocSection != null && it.created) {
            val byInviteSection = Section(tocSection)

            val usageSource = SectionRefresher.refresh(byInviteSection, "toc")
            BoardUsageTracker.openSectionWhenReady(usageSource, activity, "toc", byInviteSection,
                UsageEvent.EventDataType.group_magazine_invite_accept, UsageEvent.MethodEventData.group_magazine_invite_accept, "group_magazine_invite_accept", false)
        }
    }.C {
        val dialog = MessageDialog()
        dialog.setTitleRes(R.string.contributor_invite_failed_title)
        dialog.setMessageRes(R.string.contributor_invite_failed_description)
        dialog.setPositiveButtonRes(R.string.ok_button)
        dialog.setCallback(object : DialogCallback() {
            // false is reported from onDismiss, so it fires however the dialog is closed, not just
            // on OK.
            override fun onDismiss(dialog: DialogFragment) {
                callback?.invoke(false)
            }
        })
        dialog.show(activity.supportFragmentManager, "accept_invite")
    }.d(DefaultSubscriber())
}

private fun showPromptHint(activity: FlipboardActivity) {
    // Waits 1000 ms, then shows a tablet or phone hint depending on isTablet.
    FlipboardManager.instance.postDelayed(1000) {
        if (FlipboardManager.instance.isTablet) {
            SnackbarHelper.show(activity.bottomSheetLayout, activity, R.string.invite_accepted_tablet_hint, 0)
        } else {
            SnackbarHelper.show(activity.bottomSheetLayout, activity, R.string.invite_accepted_phone_hint, 0)
        }
    }

}

/**
 * The primary button shows the continue text while the request runs and is reset on either
 * outcome. On success the id is stored for the snackbar and the hint shown, as on the bottom sheet
 * path.
 */
private fun acceptInviteWithProgress(activity: FlipboardActivity, section: Section, invite: Invite, dialog: ActionDialog) {
    dialog.setPrimaryButtonDescription(activity.resources.getString(R.string.continue_message))
    acceptContributorInvite(activity, section, invite) {
        if (it) {
            dialog.resetPrimaryButton()
            addPrompt(section.remoteId)
            showPromptHint(activity)
        } else {
            dialog.resetPrimaryButton()
        }
    }
}
