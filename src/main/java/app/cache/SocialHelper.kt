/*
 * Gathers the app's social actions as static helpers that activities call: liking, sharing items
 * and sections, flipping to magazines, opening source links, muting, blocking, reporting and
 * flagging. Many entry points share one path. They check connectivity or login, show a
 * MessageDialog when the user must confirm or sign in, send a request through FlipboardManager's
 * flap or social client, then report the result with a toast or snackbar. Login detours go through
 * launchForResult and resume the action only when the result code is -1 (Activity.RESULT_OK). The
 * shared state is the FlipboardManager singleton: the user's accounts and muted authors, the liked
 * flags on FeedItems, and shared-preference counters that rank share targets in the picker sheet.
 * submitLike sets the liked flag before the request and reverts it on failure.
 */
package app.cache

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Browser
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import com.google.android.material.snackbar.Snackbar
import community.CommunityGroupHelper
import flip.urlpicker.FlipComposeDialog
import app.dialog.DialogCallback
import app.dialog.MessageDialog
import experiments.FlipExperiment
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.activities.ShareActivity
import flipboard.app.flipping.FlipUtil
import flipboard.gui.ItemShareSheet
import flipboard.gui.ServiceStrings
import flipboard.gui.Toaster
import flipboard.gui.board.BoardUsageTracker
import flipboard.gui.section.SectionLauncher
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.model.Commentary
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.FlapObjectResult
import flipboard.model.Magazine
import flipboard.model.NglFeedConfig
import flipboard.model.UserState
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.model.utils.ConversionHelper
import flipboard.service.Account
import flipboard.service.AdManager2
import flipboard.service.ConfigLoader
import flipboard.service.FlipboardManager
import flipboard.service.LikeItemSubscriber
import flipboard.service.Section
import flipboard.service.User2
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.InviteContributorReceiver
import flipboard.util.LoginLauncher
import json.JsonUtil
import kotlin.jvm.internal.Ref
import qs.v_2
import res.R
import rx.DefaultSubscriber
import share.ShareIntentHelper
import socialcard.SocialCardLauncher
import toolkit.AndroidUtil
import util.PendingIntentFlags
import util.FormatUtils
import util.getAttrColor
import util.getColorCompat
import util.observeOnMain
import util.subscribeOnIo
import usage.UsageHelper
import java.io.File
import java.util.Arrays

object SocialHelper {
    /**
     * Used only by submitLike's result callbacks, which write to Log only when this logger is
     * enabled.
     */
    val log: Logger = Logger.create("SocialHelper")
    /**
     * Captured once when the object is first used; some methods read this field and others read
     * FlipboardManager.instance directly, and both refer to the same singleton.
     */
    val flipboardManager: FlipboardManager = FlipboardManager.instance
    /**
     * Puts the share targets the user picks most often first, using the counters that
     * incrementUsage keeps; every picker sheet that shareItem builds gets this ordering.
     */
    private val sortComparator: Comparator<IntentPickerSheetView.ActivityInfo> = Comparator { left, right ->
        compareActivities(left, right)
    }

    /**
     * Performs a like or unlike of the item on its service.
     */
    @JvmStatic
    fun likeItem(contentItem: FeedItem, activity: FlipboardActivity, section: Section, navFrom: String) {
        // The like state is kept on the primary item, so every flag change in this method applies
        // to it and not to the wrapper.
        val primaryItem = contentItem.primaryItem
        // the_like is the target state. An item that is liked now gives false, which means an
        // unlike request.
        val the_like: Boolean = !primaryItem.isLiked // invert isLiked to switch the like state
        val mgr = flipboardManager

        // find the config service for the service name in the item
        val service: ConfigService = mgr.getConfigService(primaryItem.socialServiceName())

        // Check if there is a network connection
        if (!FlipboardManager.instance.networkManager.isConnected) {
            // Writes back the inverse of the target, which is the flag as read on entry, so going
            // offline leaves the item unchanged.
            primaryItem.setLiked(!the_like)
            val s: String = activity.resources.getString(R.string.offline_message)
            Toaster.showError(activity, s)
            return
        }
        // check if this is a non-reversible op
        if (!the_like && !primaryItem.canUnlike(service)) {
            // Reached only for unlikes that the item's service cannot undo; the dialog names the
            // service and explains the limit.
            val flipdialog = MessageDialog()
            flipdialog.setTitleRes(R.string.unlike_not_supported_title)
            flipdialog.setMessage(FormatUtils.format(activity.getString(R.string.unlike_not_supported_message_format), service.name))
            flipdialog.setPositiveButtonRes(R.string.ok_button)
            flipdialog.show(activity.supportFragmentManager, "error_like")
            // The requested unlike was refused, so the item stays liked.
            primaryItem.setLiked(true)
            return
        }

        // Check if we are logged in
        // If we're not logged in...
        val account: Account? = mgr.user.getAccount(service.id)
        // No account for this service: unlikes are dropped, while likes first go through a login
        // prompt.
        if (account == null) {
            if (!the_like) {
                // Flick like state back since we couldn't process it
                primaryItem.setLiked(!the_like)
                return
            }

            // Show login prompt
            val flipdialog = MessageDialog()
            flipdialog.setTitleRes(R.string.login_required_title)
            flipdialog.setMessage(ServiceStrings.likeLoginMessage(activity, service))
            flipdialog.setNegativeButtonRes(R.string.cancel_button)
            flipdialog.setPositiveButtonRes(R.string.ok_button)
            // Every exit that does not end in a successful login (cancel, negative button, or a
            // login result other than -1) puts the flag back to its state on entry.
            flipdialog.setCallback(object : DialogCallback() {
                override fun onCancel(dialog: DialogFragment) {
                    primaryItem.setLiked(!the_like)
                }

                override fun onPositive(dialog: DialogFragment) {
                    // The hard-coded service id uses the general account login, and every other
                    // service uses ServiceLoginActivity for that service.
                    if (service.id == "flipboard") {
                        LoginLauncher.launchFlipboardLogin(activity, navFrom)
                    } else {
                        val intent = Intent(activity, ServiceLoginActivity::class.java)
                        intent.putExtra("service", service.id)
                        intent.putExtra("viewSectionAfterSuccess", false)
                        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction")
                        // After a successful login the like is submitted again with the same
                        // arguments, so the caller does not have to call again.
                        activity.launchForResult(intent, 201) { _, resultCode, _ ->
                            if (resultCode == -1) {
                                submitLike(service, contentItem, the_like, activity, section, navFrom)
                            } else {
                                primaryItem.setLiked(!the_like)
                            }
                        }
                    }
                }

                override fun onNegative(dialog: DialogFragment) {
                    primaryItem.setLiked(!the_like)
                }
            })
            flipdialog.show(activity.supportFragmentManager, "login")
        } else {
            // Send liked message to service
            submitLike(service, contentItem, the_like, activity, section, navFrom)
        }
    }

    @JvmStatic
    fun shareUrl(activity: FlipboardActivity, url: String, section: Section?, navFrom: String) {
        // The URL goes in under the standard EXTRA_TEXT key. The section id is added only when a
        // section is given, and the nav origin is always added.
        val intent: Intent = Intent(activity, ShareActivity::class.java)
        intent.putExtra("android.intent.extra.TEXT", url)
        section?.let { intent.putExtra("extra_section_id", section.remoteId) }
        intent.putExtra("flipboard.extra.navigating.from", navFrom)
        activity.startActivity(intent)
    }

    /**
     * Takes a screenshot of the calling activity, scales it to 600 px wide when it is wider, saves
     * it as a JPEG and returns a FileProvider content Uri. Returns null when no screenshot, bitmap
     * or file can be made.
     */
    fun getShareImageUri(callingActivity: FlipboardActivity): Uri? {
        val mutableImage = callingActivity.takeScreenshot()
        if (mutableImage == null) {
            return null
        }

        val bitmap: Bitmap?
        if (mutableImage.width > 600) {
            val matrix: Matrix = Matrix()
            matrix.setScale(600.0f / mutableImage.width, 600.0f / mutableImage.width)
            bitmap = mutableImage.createBitmap(matrix)
        } else {
            bitmap = mutableImage.createBitmap(null)
        }

        val uri: Uri? = saveShareImage(callingActivity, bitmap)
        // The screenshot object is released only after the bitmap made from it has been written to
        // disk.
        FlipUtil.recycle(mutableImage)
        return uri
    }

    private fun saveShareImage(callingActivity: FlipboardActivity, bitmap: Bitmap?): Uri? {
        if (bitmap == null) {
            return null
        }

        var shareImageUri: Uri? = null
        // A timestamp file name keeps share images apart. When no file can be created, nothing is
        // written and null is returned.
        val file: File? = AndroidUtil.createFile(callingActivity, "share_images", "" + System.currentTimeMillis() + ".jpg")
        if (file != null) {
            if (bitmap.width > 600) {
                // Wide bitmaps are scaled down to a width of 600 before being saved
                val img: Bitmap = Bitmap.createScaledBitmap(bitmap, 600, bitmap.height * 600 / bitmap.width, true)
                ActivityUtil.saveBitmap(img, file)
                // The scaled copy is recycled right after it is saved. The bitmap passed in is
                // left alone.
                img.recycle()
            } else {
                ActivityUtil.saveBitmap(bitmap, file)
            }
            // getUriForFile throws IllegalArgumentException unless this authority matches a
            // FileProvider declared for the app whose paths cover the share_images file.
            shareImageUri = FileProvider.getUriForFile(callingActivity, callingActivity.resources.getString(R.string.file_provider_authority), file)
        }
        return shareImageUri
    }

    /**
     * The completion step of flipToMagazine: it closes the activity and reports RESULT_OK to
     * whatever started it.
     */
    private fun finishWithResult(activity: FlipboardActivity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    /**
     * The WrongConstant suppression covers the raw 4500 ms duration passed to Snackbar.make below.
     */
    @SuppressLint("ShowToast", "WrongConstant")
    private fun showCommsFeedback(activity: FlipboardActivity, item: FeedItem, view: View) {
        // check if an author is available
        val authorSectionLink: FeedSectionLink? = item.authorSectionLink ?: item.primaryItem.authorSectionLink
        if (authorSectionLink != null) {
            val user: User2 = FlipboardManager.instance.user
            // A null remote id ends the method through the elvis return, so no snackbar or usage
            // event appears.
            val authorSection: Section = user.findOrCreateSection(authorSectionLink.remoteid ?: return, authorSectionLink.feedType, authorSectionLink.title, authorSectionLink.service, null, false)
            // The follow suggestion appears only when the user is allowed to follow this author
            // and does not follow them yet.
            if (authorSection.canBeFollowedBy(user) && !authorSection.isFollowed) {
                try {
                    // When this config setting is true, the snackbar is built and tracked here.
                    // Otherwise UserCommsManager shows it.
                    if (ConfigLoader.getConfigSetting().disableUserCommsApi) {
                        // One mutable flag is shared by the Follow action and the snackbar
                        // callback, so the callback can tell on dismissal whether Follow was
                        // tapped.
                        val actionTaken = Ref.BooleanRef()
                        // The time the snackbar appeared, passed to LikeFeedbackSnackbarCallback
                        // together with the action flag.
                        val now = System.currentTimeMillis()
                        val msgToShow: String = activity.getString(R.string.like_feedback_snackbar_format, authorSectionLink.title)

                        // The duration is given directly in milliseconds, not as one of Snackbar's
                        // LENGTH constants.
                        val snackbar = Snackbar.make(view, msgToShow, 4500)
                            .setAction(activity.getString(R.string.follow_button)) { actionView ->
                                onSnackbarFollow(user, authorSection, activity, authorSectionLink, actionTaken, actionView)
                            }
                        snackbar.addCallback(LikeFeedbackSnackbarCallback(now, actionTaken))
                        snackbar.show()

                        // send usage
                        val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm)
                        // Records that the like feedback was shown as a direct response in
                        // snackbar style.
                        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.direct_response)
                        event.set(UsageEvent.CommonEventData.display_style, UsageEvent.DisplayStyle.snackbar)
                        event.set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.like_feedback_snackbar)
                        event.submit()
                    } else {
                        UserCommsManager.showLikeFeedbackSnackbar(activity, view, authorSectionLink)
                    }
                } catch (iae: IllegalArgumentException) {
                    // Snackbar.make throws IllegalArgumentException when it finds no suitable
                    // parent for the view. The error is logged as non-fatal together with whether
                    // the activity is still active, and nothing is shown.
                    logNonFatal(iae, "activity active: " + activity.isActive)
                }
            }
        }
    }

    private fun onSnackbarFollow(
        user: User2,
        authorSection: Section,
        activity: FlipboardActivity,
        authorSectionLink: FeedSectionLink,
        actionTaken: Ref.BooleanRef,
        view: View
    ) {
        // Follows the author section with the "snackbar" origin, then confirms with a second
        // snackbar of default length.
        user.followSection(authorSection, true, true, "snackbar", null, null, null, null)
        ActivityUtil.showSnackbar(view, activity.getString(R.string.now_following_format, authorSectionLink.title), -1)
        // Setting the shared flag lets LikeFeedbackSnackbarCallback see that the action was taken
        // when the first snackbar goes away.
        actionTaken.element = true
    }

    private fun showErrorToast(activity: FlipboardActivity, e: Throwable) {
        // The message depends on connectivity at the time of the error: an offline text when
        // disconnected, a generic flip error otherwise. The throwable's content is not shown.
        val s: String = activity.getString(if (!FlipboardManager.instance.networkManager.isConnected)
                R.string.flip_error_offline
            else
                R.string.flip_error_generic)
        activity.toast.showError(s)
    }

    /**
     * Starts a social share of the section once its share link is known.
     */
    private fun onSectionLinkReady(section: Section, activity: FlipboardActivity, navFrom: String, colorRes: Int, u: Pair<String, String>) {
        // Only the second element of the share-URL pair is used here, while onSourceUrlResolved
        // uses the first; the item's sourceURL is set from whichever element each caller reads.
        val sourceUrl: String? = u.second
        val feedSectionLink: FeedSectionLink = ConversionHelper.sectionToFeedSectionLink(section, section.feedType)
        feedSectionLink.sourceURL = sourceUrl
        // Turns the section into a section-link item so that the section itself is what gets
        // shared, anchored to the activity's share source view.
        startSocialShare(activity, activity.shareSourceView, section, FeedItem(feedSectionLink), navFrom, null, colorRes = colorRes)
    }

    @JvmStatic
    fun shareInviteContributor(
        callingActivity: FlipboardActivity,
        authorDisplayName: String,
        title: String,
        inviteLink: String,
        magazineLink: String,
        uri: Uri?,
        remoteId: String,
        contributorId: String?,
        navFrom: String
    ) {
        // The subject is filled with the author's display name and the magazine title.
        val subject: String = FormatUtils.format(callingActivity.getString(R.string.invite_contributor_subject_format), authorDisplayName, title)
        val htmlFooter: String = FormatUtils.format(callingActivity.getString(R.string.invite_contributor_footer_format), "https://short-link.example/now")
        // The body is HTML: the formatted invite, then three line breaks, then the footer. The
        // invite and magazine links are each passed twice to fill the format string.
        val htmlFullText: String = FormatUtils.format("%s<BR/><BR/><BR/>%s", FormatUtils.format(callingActivity.getString(R.string.invite_contributor_body_format), authorDisplayName, title, inviteLink, inviteLink, magazineLink, magazineLink), htmlFooter)
        // The tap is tracked before any chooser appears, so it is counted even if the user then
        // backs out.
        BoardUsageTracker.trackInviteContributorTap(UsageEvent.EventAction.tap_invite_contributor, remoteId, contributorId, inviteLink, navFrom)
        // A broadcast to InviteContributorReceiver carries the magazine, contributor, link and
        // origin. Its IntentSender goes to the chooser, which on API 22+ calls back with the
        // picked component. FLAG_UPDATE_CURRENT reuses one PendingIntent with request code 0 and
        // replaces its extras.
        val intentSender: IntentSender? = PendingIntent.getBroadcast(callingActivity, 0, InviteContributorReceiver.createIntent(callingActivity, remoteId, contributorId, inviteLink, navFrom), with(PendingIntentFlags) { PendingIntent.FLAG_UPDATE_CURRENT.withMutability(false) }).intentSender
        sendEmailShare(callingActivity, subject, htmlFullText, uri, intentSender)
    }

    @JvmStatic
    fun sendEmailShare(context: Context, subject: String?, htmlFullText: String?, imageUri: Uri?, intentSender: IntentSender? = null) {
        val emailIntent: Intent = Intent(Intent.ACTION_SEND)
        // FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen app open as its own task in recents instead
        // of stacking on this one.
        emailIntent.flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        // The message/rfc822 type narrows the chooser mostly to email clients.
        emailIntent.type = "message/rfc822"
        subject?.let { emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject) }
        // Attaches an image Uri, such as the one from getShareImageUri, under EXTRA_STREAM when
        // one is given.
        imageUri?.let { emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri) }

        htmlFullText?.let {
            // The HTML is converted to styled text first, so tags such as <BR/> become real line
            // breaks in the email.
            val text = AndroidUtil.fromHtml(htmlFullText)
            emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        }

        // The three-argument createChooser exists only from API 22, so older devices start the
        // chooser without the IntentSender callback.
        if (Build.VERSION.SDK_INT >= 22) {
            context.startActivity(Intent.createChooser(emailIntent, context.resources.getString(R.string.email_chooser_title), intentSender))
        } else {
            context.startActivity(Intent.createChooser(emailIntent, context.resources.getString(R.string.email_chooser_title)))
        }
    }

    /**
     * Does nothing when the item or its sourceURL is null.
     */
    fun openSourceUrl(activity: FlipboardActivity, item: FeedItem?) {
        if (item?.sourceURL != null) {
            // The first entry of urls is used before sourceURL. sourceURL is used only when urls
            // is null or empty.
            var urlString: String? = item.urls?.firstOrNull()
            if (urlString == null) {
                urlString = item.sourceURL
            }

            // Items from a logged-in content service are opened through that service
            if (item.contentService != null) {
                // When the user has an account with a profile for the item's content service, the
                // URL opens inside the app through ActivityUtil.openUrl with the item's section
                // id, and no external intent is sent.
                val account: Account? = item.contentService?.let { flipboardManager.user.getAccount(it) }
                if (account != null && account.profile != null) {
                    ActivityUtil.openUrl(activity, urlString, item.sectionID)
                    return
                }
            }

            val uri: Uri = Uri.parse(urlString)
            // The host decides the intent type below. A URL that cannot be parsed gives a null
            // host and takes the plain ACTION_VIEW path.
            val browserHost: String? = uri.host

            // Links on the app's own host go to a browser app, others to any viewer
            val viewIntent: Intent = if (browserHost != null && browserHost.endsWith("publisher.example")) {
                // A main selector intent with CATEGORY_APP_BROWSER resolves only to browser apps,
                // so a matching link is not caught by an app that claims its URLs. The URI is
                // attached as data below.
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
            } else {
                Intent(Intent.ACTION_VIEW)
            }

            viewIntent.data = uri
            // The application id lets a browser reuse one window for links from this app, and
            // EXTRA_CREATE_NEW_TAB asks for a fresh tab anyway.
            viewIntent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard")
            viewIntent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true)
            activity.startActivity(viewIntent)
        }
    }

    /**
     * Vote up or down on a comment.
     */
    fun Commentary.voteComment(activity: FlipboardActivity, vote: Commentary.CommentVote, onFailureToVote: () -> Unit, onSuccess: () -> Unit) {
        // Without an account on the hard-coded service, a login-required dialog appears instead of
        // a vote.
        if (hasFlipboardAccount()) {
            // The vote is sent as the enum constant's name. The callbacks run on the main thread,
            // and errors go to onFailureToVote before DefaultSubscriber sees them.
            FlipboardManager.instance.flapClient.api.voteComment(id, vote.name)
                .subscribeOnIo()
                .observeOnMain()
                .doOnNext { onSuccess() }
                .doOnError { onFailureToVote() }
                .subscribe(DefaultSubscriber())
        } else {
            showLoginRequired(activity)
        }
    }

    private fun muteCommentaryAuthor(commentary: Commentary) {
        // Copies the comment's author fields into a single muted-author entry, using the
        // commentary's userid as the author id.
        val mutedAuthor: UserState.MutedAuthor = UserState.MutedAuthor()
        mutedAuthor.authorUsername = commentary.authorUsername
        mutedAuthor.authorDisplayName = commentary.authorDisplayName
        mutedAuthor.authorID = commentary.userid
        mutedAuthor.serviceName = commentary.service
        FlipboardManager.instance.user.muteAuthors(Arrays.asList(mutedAuthor))
    }

    @JvmStatic
    fun openItemDetail(item: FeedItem, act: FlipboardActivity, from: String) {
        val primaryItem = item.primaryItem
        val link = primaryItem.detailSectionLink
        // No detail link: the section is built from the item itself.
        if (link == null) {
            // For status items, the first child that has no referrers gets the primary item as its
            // referrer. For example, with children [a with referrers, b with none], only b is
            // changed. With no children, nothing is linked.
            if (primaryItem.isStatus) {
                val items = item.items
                val fi: FeedItem? = if (items != null) {
                    items.firstOrNull { it.referredByItems == null }
                } else {
                    null
                }
                if (fi != null) {
                    fi.referredByItems = listOf(primaryItem)
                }
            }
            // A Section made directly from the wrapper and primary item, launched with the
            // caller's origin.
            SectionLauncher.fromSection(Section(item, primaryItem)).startSection(act, from)
        } else {
            // With a detail link, only the link is needed to open the section.
            SectionLauncher.fromSectionLinkOnly(link).startSection(act, from)
        }
    }

    private fun onLikeError(flipboardActivity: FlipboardActivity, like: Boolean, e: Throwable) {
        // The message comes from the config service for the hard-coded id and is worded for either
        // like or unlike, based on the like flag.
        Toaster.showError(flipboardActivity, ServiceStrings.likeErrorMessage(flipboardActivity, FlipboardManager.instance.getConfigService("flipboard"), like))
    }

    /**
     * Called by showLoginDialog after a successful login result. loggedIn is true only if an
     * account for that service exists at that point.
     */
    interface LoginObserver {
        fun onLoginResult(loggedIn: Boolean, service: ConfigService)
    }

    @JvmStatic
    fun flipToMagazine(activity: FlipboardActivity, magazine: Magazine, url: String, caption: String) {
        // The URL and caption are posted to the magazine's single target. Work runs on IO and is
        // tied to the activity's lifecycle, and a progress dialog stays up until completion.
        // checkSuccess turns a false success flag into an error, which showErrorToast reports. On
        // success, onMagazineSaved shows a toast and finishWithResult closes the activity.
        FlipboardManager.instance.flapClient.api.composeFlip(
            caption,
            magazine.service,
            url,
            magazine.remoteid, // magazine id
            listOf(magazine.magazineTarget), // targets
            null
        )
            .subscribeOnIo()
            .map { result -> checkSuccess(result) }
            .bindTo(activity)
            .observeOnMain()
            .compose(activity.progressDialogBuilder().withMessage(R.string.success_adding_item_to_magazine).dismissOnComplete(true).build())
            .doOnNext { result -> onMagazineSaved(activity, magazine, result) }
            .doOnComplete { finishWithResult(activity) }
            .doOnError { e -> showErrorToast(activity, e) }
            .subscribe(DefaultSubscriber())
    }

    @JvmStatic
    fun startSocialShare(
        activity: FlipboardActivity,
        view: View?,
        section: Section?,
        rootItem: FeedItem,
        navFrom: String,
        loginSource: String?,
        backgroundView: View? = null,
        colorRes: Int = 0,
        isExternal: Boolean = false,
        logUsage: Boolean = true,
        filter: UsageEvent.Filter? = null
    ) {
        if (logUsage) {
            // The flip tap is counted once per call; the retry after login turns this off.
            UsageHelper.createFlipTapEvent(section?.feedType, navFrom).submit()
        }

        // BriefingPlus users are handled by their own launcher. Users who are not logged in sign
        // in first and the share is tried again. Everyone else gets the preview sheet, or a plain
        // ShareActivity when no sheet can be shown.
        if (FlipboardManager.instance.user.isBriefingPlus) {
            BriefingPlusLauncher.shareItem(activity, rootItem, view, backgroundView, navFrom, "briefing_plus_flip")
        } else if (!FlipboardManager.instance.isLoggedIn) {
            // If the user is not signed in, show the sign-in screen.
            AccountLoginActivity.launchForResult(activity, navFrom) { loginResult ->
                if (loginResult.isSuccessful) {
                    // The retry passes logUsage = false, so a share that needed a login is counted
                    // only once.
                    startSocialShare(activity, view, section, rootItem, navFrom, loginSource, logUsage = false)
                }
            }
        } else {
            val parentView = view?.parent
            // The parent serves as the preview's default background and must be a View for the
            // sheet path to be used.
            val containerView: View? = parentView as? View
            if (activity.canShowBottomSheet && containerView != null) {
                val color = activity.getColorCompat(if (colorRes == 0) R.color.share_item_background else colorRes)
                // view!! cannot fail here, because containerView is non-null only when view had a
                // parent.
                showItemPreview(activity, view!!, section, rootItem, navFrom, backgroundView ?: containerView, color, isExternal, filter)
            } else {
                val sourceUrl = rootItem.primaryItem.sourceURL
                // With no sheet and no source URL, nothing is shared and nothing is shown.
                if (sourceUrl != null) {
                    shareUrl(activity, sourceUrl, section, navFrom)
                }
            }
        }
    }

    /**
     * Builds the shared-preferences key for a picker target. An Account tag for service x gives
     * times_used_compose_x, and other targets use their activity class name.
     */
    private fun getTimesUsedKey(activityInfo: IntentPickerSheetView.ActivityInfo): String {
        val tag = activityInfo.tag
        return "times_used_" + if (tag is Account) {
            "compose_" + tag.service
        } else {
            activityInfo.componentName.className
        }
    }

    /**
     * Targets used more often sort first, and labels are compared only when both targets are
     * unused. For example, counts 3 and 5 return 1, putting the right target first. Counts 0 and 0
     * compare labels alphabetically. Counts 4 and 4 return 0, so their order is not decided.
     */
    private fun compareActivities(left: IntentPickerSheetView.ActivityInfo, right: IntentPickerSheetView.ActivityInfo): Int {
        val mgr = FlipboardManager.instance
        // The counts are stored as Int and widened to Long only for the comparisons.
        val leftCount = mgr.sharedPreferences.getInt(getTimesUsedKey(left), 0).toLong()
        val rightCount = mgr.sharedPreferences.getInt(getTimesUsedKey(right), 0).toLong()
        return if (leftCount <= 0L && rightCount <= 0L) {
            left.label.compareTo(right.label)
        } else if (leftCount == rightCount) {
            0
        } else if (leftCount > rightCount) {
            -1
        } else {
            1
        }
    }

    fun shareSection(activity: FlipboardActivity, section: Section, navFrom: String, colorRes: Int = 0) {
        // The share URL is fetched asynchronously, and sharing continues in onSectionLinkReady
        // once a pair arrives.
        FlipboardManager.instance.flapClient
            .getShareUrl(activity, section.remoteId, section.title, section.service, false, null)
            .doOnNext { u -> onSectionLinkReady(section, activity, navFrom, colorRes, u) }
            .subscribe(DefaultSubscriber())
    }

    fun muteAuthor(authorUsername: String?, authorID: String?, authorDisplayName: String?, serviceName: String? = "flipboard") {
        // Same shape as muteCommentaryAuthor but built from loose fields. Every field may be null,
        // and the service defaults to the hard-coded id.
        val mutedAuthor: UserState.TargetAuthor = UserState.MutedAuthor()
        mutedAuthor.authorUsername = authorUsername
        mutedAuthor.authorDisplayName = authorDisplayName
        mutedAuthor.authorID = authorID
        mutedAuthor.serviceName = serviceName
        FlipboardManager.instance.user.muteAuthors(listOf(mutedAuthor))
    }

    private fun onMagazineSaved(activity: FlipboardActivity, magazine: Magazine, result: FlapObjectResult) {
        // Provide a success message to the user once we receive the service response
        val successMessage: String = FormatUtils.format(activity.getString(R.string.added_to_magazine_format), magazine.title)
        // The toast names the magazine the item was added to.
        activity.toast.showSuccess(successMessage)
        // Records on the user that a flip has happened, only after the server reported success.
        FlipboardManager.instance.user.setHasFlipped(true)
    }

    private fun checkSuccess(result: FlapObjectResult): FlapObjectResult {
        // Throwing inside map turns a reply with success = false into onError, so flipToMagazine's
        // error toast and its success path cannot both run.
        if (!result.success) {
            throw RuntimeException("Flap returned false")
        }
        return result
    }

    fun showShareChooser(act: FlipboardActivity, section: Section, item: FeedItem, navFrom: String) {
        // The options come from the config service for the item's service. Only a primary share
        // button title adds an entry.
        val service: ConfigService = flipboardManager.getConfigService(item.service)

        val items = ArrayList<CharSequence>()
        val listeners = ArrayList<DialogInterface.OnClickListener>()

        // One ShareResultCallback is shared by every option and receives the outcome of
        // socialClient.share.
        val observer = ShareResultCallback(item, section, service, navFrom, act)
        val shareButtonTitle: String? = service.primaryShareButtonTitle()
        if (shareButtonTitle != null) {
            items.add(shareButtonTitle)
            listeners.add(DialogInterface.OnClickListener { dialog, which -> onShareOptionChosen(section, item, observer, dialog, which) })
        }

        // With exactly one option, it runs at once with a null dialog and index 0, so the user
        // never sees a single-entry chooser.
        if (listeners.size == 1) {
            listeners[0].onClick(null, 0)
        } else if (items.size > 1) {
            val flipdialog = MessageDialog()
            flipdialog.setItems(items.toTypedArray())
            flipdialog.setCallback(ButtonClickCallback(listeners))
            flipdialog.show(act.supportFragmentManager, "choose")
        }
    }

    @JvmStatic
    fun showLoginDialog(activity: FlipboardActivity, cService: ConfigService, loginObserver: LoginObserver) {
        val flipdialog = MessageDialog()
        flipdialog.setTitleRes(R.string.login_required_title)
        flipdialog.setMessage(FormatUtils.format(activity.getString(R.string.login_to_service_message_format), cService.name))
        flipdialog.setNegativeButtonRes(R.string.cancel_button)
        flipdialog.setPositiveButtonRes(R.string.ok_button)
        flipdialog.setCallback(object : DialogCallback() {
            override fun onPositive(dialog: DialogFragment) {
                val intent = Intent(activity, ServiceLoginActivity::class.java)
                intent.putExtra("service", cService.id)
                intent.putExtra("viewSectionAfterSuccess", false)
                intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction")
                // Request code 0. The observer is called only when the login activity returns -1,
                // and it is told whether an account now exists.
                activity.launchForResult(intent, 0) { _, resultCode, _ ->
                    if (resultCode == -1) {
                        loginObserver.onLoginResult(SocialHelper.flipboardManager.user.getAccount(cService.id) != null, cService)
                    }
                }
            }
        })
        // Shown through the activity rather than its supportFragmentManager, unlike most dialogs
        // in this helper.
        flipdialog.show(activity, "login")
    }

    fun hideItem(item: FeedItem, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        // The hide request and its PromoteCoverCallback go out first, then the item is removed
        // from the local section at once without waiting for the server.
        SectionFeedHelper.hideItem(section, item, PromoteCoverCallback(section, navMethod, navFrom))
        section.removeItem(item)
    }

    fun unhideItem(activity: FlipboardActivity, item: FeedItem, section: Section) {
        // The local section is not changed here. RemoveFromMagazineCallback receives the result of
        // the unhide request.
        SectionFeedHelper.unhideItem(section, item, RemoveFromMagazineCallback(section, item, activity))
    }

    @JvmStatic
    fun shareItemToService(activity: FlipboardActivity?, section: Section, feedItem: FeedItem, navFrom: String) {
        // The connectivity check comes before the activity check, so an offline call with a null
        // activity just returns.
        if (!FlipboardManager.instance.networkManager.isConnected) {
            activity?.let { Toaster.showError(it, it.resources.getString(R.string.offline_message)) }
            return
        }
        // A null or inactive activity gets no dialog and no share.
        if (activity != null && activity.isActive) {
            val item = feedItem.primaryItem
            // The service comes from the primary item, so login and sharing both target that
            // item's service.
            val service: ConfigService = flipboardManager.getConfigService(item.service)
            if (flipboardManager.user.getAccount(service.id) == null) {
                val flipdialog = MessageDialog()
                flipdialog.setTitleRes(R.string.login_required_title)
                flipdialog.setMessage(ServiceStrings.shareLoginMessage(activity, service))
                flipdialog.setNegativeButtonRes(R.string.cancel_button)
                flipdialog.setPositiveButtonRes(R.string.ok_button)
                flipdialog.setCallback(object : DialogCallback() {
                    override fun onPositive(dialog: DialogFragment) {
                        val intent = Intent(activity, ServiceLoginActivity::class.java)
                        intent.putExtra("service", service.id)
                        intent.putExtra("viewSectionAfterSuccess", false)
                        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction")
                        // After a successful login the share chooser opens for the primary item.
                        // Any other result ends the flow quietly.
                        activity.launchForResult(intent, 201) { _, resultCode, _ ->
                            if (resultCode == -1) {
                                showShareChooser(activity, section, item, navFrom)
                            }
                        }
                    }
                })
                flipdialog.show(activity.supportFragmentManager, "login")
            } else {
                // Already signed in to the service, so the chooser opens directly.
                showShareChooser(activity, section, item, navFrom)
            }
        }
    }

    @JvmStatic
    fun showSocialCardFor(item: FeedItem, section: Section, activity: Activity, socialCardNavFrom: String, isInternal: Boolean) {
        showSocialCard(item, section, activity, socialCardNavFrom, isInternal)
    }

    @JvmStatic
    fun showSocialCard(item: FeedItem, section: Section, activity: Activity, socialCardNavFrom: String, isInternal: Boolean, originalItemFilter: UsageEvent.Filter? = null) {
        // SocialCardLauncher does the work; isInternal and the optional filter are passed through
        // unchanged.
        SocialCardLauncher.show(activity, section, item, socialCardNavFrom, isInternal, originalItemFilter)
    }

    /**
     * Shares a section by building a FeedItem of type "section" that describes it.
     */
    fun shareWithLogin(activity: FlipboardActivity, section: Section, navFrom: String, filter: UsageEvent.Filter? = null, titleRes: Int = R.string.share_sheet_title) {
        val title = section.title
        val feedItem = FeedItem()
        feedItem.type = "section"
        // A section with an NGL feed config is shared as a "bundle" and takes its description from
        // the config's header when there is one, otherwise from the section info.
        feedItem.feedType = if (section.feedConfig != null) "bundle" else section.feedType
        feedItem.title = title
        val nglFeedConfig: NglFeedConfig? = section.feedConfig
        val description = nglFeedConfig?.headerDescription ?: section.sectionInfo.description
        feedItem.description = description
        val url = section.meta.sourceURL
        // With a known source URL the share sheet opens at once. Otherwise the URL is fetched,
        // tied to the activity's lifecycle, and sharing continues in onSourceUrlResolved.
        if (url != null) {
            feedItem.sourceURL = url
            shareItem(activity, feedItem, section, navFrom, filter, titleRes)
        } else {
            FlipboardManager.instance.flapClient
                .getShareUrl(activity, section.remoteId, title, section.service, false, null)
                .doOnNext { u -> onSourceUrlResolved(feedItem, activity, section, navFrom, filter, titleRes, u) }
                .bindTo(activity)
                .subscribe(DefaultSubscriber())
        }
    }

    private fun onSourceUrlResolved(feedItem: FeedItem, activity: FlipboardActivity, section: Section, navFrom: String, filter: UsageEvent.Filter?, titleRes: Int, u: Pair<String, String>) {
        // Uses the first element of the share-URL pair as the item's source URL, then opens the
        // same share sheet.
        feedItem.sourceURL = u.first
        shareItem(activity, feedItem, section, navFrom, filter, titleRes)
    }

    @JvmStatic
    fun shareItemWithoutFilter(
        activity: FlipboardActivity?,
        item: FeedItem?,
        section: Section?,
        navFrom: String,
        titleRes: Int = R.string.share_sheet_title,
        dimBackground: Boolean = true,
        listener: IntentPickerSheetView.OnIntentPickedListener? = null,
        isExternal: Boolean = false
    ) {
        // Forwards every argument to shareItem with a null usage filter.
        shareItem(activity, item, section, navFrom, null, titleRes, dimBackground, listener, isExternal)
    }

    /**
     * Opens a bottom-sheet picker of apps that accept a plain-text ACTION_SEND. Picking an app
     * runs onShareActivityPicked, which does the actual share.
     */
    fun shareItem(
        activity: FlipboardActivity?,
        item: FeedItem?,
        section: Section?,
        navFrom: String,
        filter: UsageEvent.Filter? = null,
        titleRes: Int = R.string.share_sheet_title,
        dimBackground: Boolean = true,
        listener: IntentPickerSheetView.OnIntentPickedListener? = null,
        isExternal: Boolean = false
    ) {
        // A null or inactive activity does nothing. A null item is only logged as non-fatal.
        if (activity != null && activity.isActive) {
            if (item != null) {
                // The share tap is logged as a section or item event with its origin and filter
                // before the sheet is shown.
                val category = if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item
                val shareEvent = UsageHelper.createItemEvent(category, UsageEvent.EventAction.tap_share, section, item, null)
                shareEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
                shareEvent.set(UsageEvent.CommonEventData.filter, filter)
                shareEvent.submit()
                // The app's own package variants and the Bluetooth and NFC share targets are kept
                // out of the sheet.
                val blackList = Arrays.asList("flipboard.app", "flipboard.internal", "flipboard.app.debug", "flipboard.cn", "flipboard.cn.internal", "flipboard.cn.internal.debug", "com.android.bluetooth", "com.android.nfc")
                val packagesToHide = ArrayList<String>(blackList)
                // Only the capacity is sized from composeServices; the list is passed to the sheet
                // empty.
                val mixins = ArrayList<IntentPickerSheetView.ActivityInfo>(flipboardManager.composeServices.size)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // FLAG_ACTIVITY_NEW_DOCUMENT is carried into the concrete intent built for the
                // picked target.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT

                val sheetView = IntentPickerSheetView(activity, intent, titleRes) { activityInfo ->
                    onShareActivityPicked(item, section, intent, activity, navFrom, isExternal, filter, listener, activityInfo)
                }
                // Targets are hidden by package name only, so every activity of a listed package
                // is removed.
                sheetView.setFilter { info -> isPackageAllowed(packagesToHide, info) }
                sheetView.setMixins(mixins)
                sheetView.setSortMethod(sortComparator)
                // Tablets size the sheet to its content, and phones stretch it to the full width.
                val width = if (FlipboardManager.instance.isTablet) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
                sheetView.setLayoutParams(FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))

                val layout = activity.bottomSheetLayout
                // The sheet first peeks at half the layout's current height.
                layout.setPeekSheetTranslation((layout.height / 2).toFloat())
                activity.bottomSheetLayout.showWithSheetView(sheetView)
                // The current background is saved before any dimming, so HideSheetListener can
                // restore it when the sheet closes.
                val currentBackground = activity.contentView.background
                if (dimBackground) {
                    val dimColor = activity.getColorCompat(R.color.share_dim_background)
                    val background: ColorDrawable = ColorDrawable(dimColor)
                    activity.contentView.background = background
                }

                // The listener is added every time a sheet is shown and gets the dim flag and the
                // saved background to restore.
                activity.bottomSheetLayout.addOnSheetStateChangeListener(HideSheetListener(dimBackground, activity, currentBackground))
            } else {
                logNonFatal(IllegalArgumentException("Item is null when trying to share using intent"))
            }
        }
    }

    private fun isPackageAllowed(packagesToHide: ArrayList<String>, info: IntentPickerSheetView.ActivityInfo): Boolean {
        // Returns false for targets whose package is in the hidden list, removing them from the
        // sheet.
        val packageName = info.componentName.packageName
        return !packagesToHide.contains(packageName)
    }

    private fun onShareActivityPicked(
        item: FeedItem,
        section: Section?,
        intent: Intent,
        activity: FlipboardActivity,
        navFrom: String,
        isExternal: Boolean,
        filter: UsageEvent.Filter?,
        listener: IntentPickerSheetView.OnIntentPickedListener?,
        activityInfo: IntentPickerSheetView.ActivityInfo
    ) {
        // The counter is increased before sharing, so the pick raises the target's rank even if
        // the share then fails.
        incrementUsage(activityInfo)

        var sourceUrl: String? = item.sourceURL
        // An empty or null source URL skips the share and shows an error toast instead.
        if (!TextUtils.isEmpty(sourceUrl)) {
            // Append share tracking parameters to section links on the app's own host
            if (item.isSection && sourceUrl != null && sourceUrl.contains("publisher.example")) {
                // Applies only to section items whose URL contains the app's own host. v_2.k.f is
                // called on the URL, and a null result leaves the URL as it is.
                val httpUrl = v_2.k.f(sourceUrl)
                // A section id starting with auth/, in any letter case, marks a curator share and
                // picks curator_share as the utm_medium value.
                val isCuratorShare: Boolean = section?.remoteId?.startsWith("auth/", true) ?: false
                if (httpUrl != null) {
                    // The from, utm_source and utm_medium pairs are passed along the chain. If any
                    // step returns null, the original URL is kept.
                    sourceUrl = httpUrl.k()?.K("from", "share")?.K("utm_source", "flipboard")?.K("utm_medium",
                        if (isCuratorShare) "curator_share" else "share")?.toString()
                            ?: sourceUrl
                }
                // The tagged URL is written back onto the item, so ShareIntentHelper and any later
                // share of this item see it.
                item.sourceURL = sourceUrl
            }
            // The generic ACTION_SEND intent is turned into one aimed at the picked target. A
            // progress dialog that cannot be cancelled stays up until the share completes, and
            // errors become a toast.
            ShareIntentHelper.share(activity, section, item, activityInfo.getConcreteIntent(intent), navFrom, isExternal, filter)
                    .compose(activity.progressDialogBuilder().dismissOnComplete(true).cancelable(false).build())
                    .doOnError { e -> onShareError(activity, e) }
                    .subscribe(DefaultSubscriber())
        } else {
            val errorMessage: String = activity.getString(R.string.share_error)
            Toaster.showError(activity, errorMessage)

            // The non-fatal report includes the origin and the item's JSON, so the missing URL can
            // be traced.
            logNonFatal(IllegalArgumentException("Source URL is null when trying to share"),
                    "Opened from " + navFrom + "\n\n" + JsonUtil.toJson(item))
        }
        // The listener, the ad metric and dismissing the sheet happen whether or not the share was
        // started.
        listener?.onIntentPicked(activityInfo)
        val flintAd: Ad? = item.flintAd
        val adMetricValues: AdMetricValues? = item.metricValues
        // The share metric is tracked only when the item has a flint ad, metric values and a share
        // metric.
        if (flintAd != null && adMetricValues != null && adMetricValues.share != null) {
            AdManager2.trackMetricValue(adMetricValues.share, flintAd, true, false)
        }
        activity.bottomSheetLayout.dismissSheet()
    }

    private fun onShareError(activity: FlipboardActivity, e: Throwable) {
        val s: String = activity.getString(R.string.share_error)
        Toaster.showError(activity, s)
    }

    /**
     * Reads, adds one and writes back the target's counter; for example a stored 2 becomes 3.
     * apply() writes asynchronously, so a sort right away may still read the old value.
     */
    private fun incrementUsage(activityInfo: IntentPickerSheetView.ActivityInfo) {
        val key = getTimesUsedKey(activityInfo)
        val mgr: FlipboardManager = FlipboardManager.instance
        mgr.sharedPreferences.edit().putInt(key, mgr.sharedPreferences.getInt(key, 0) + 1).apply()
    }

    fun showLoginRequired(activity: FlipboardActivity) {
        val flipdialog = MessageDialog()
        flipdialog.setTitleRes(R.string.vote_login_title)
        flipdialog.setMessageRes(R.string.vote_login_message)
        flipdialog.setNegativeButtonRes(R.string.cancel_button)
        flipdialog.setPositiveButtonRes(R.string.ok_button)
        // LoginRequiredCallback handles the buttons for this vote-login prompt.
        flipdialog.setCallback(LoginRequiredCallback(activity))
        flipdialog.show(activity.supportFragmentManager, "login")
    }

    fun showMuteProfileDialog(activity: FlipboardActivity, profileSectionLink: FeedSectionLink) {
        val flipdialog = MessageDialog()
        flipdialog.setTitleRes(R.string.mute_profile_title)
        // The message names the profile through the title of its section link.
        flipdialog.setMessage(FormatUtils.format(activity.resources.getString(R.string.mute_profile_message_format), profileSectionLink.title))
        flipdialog.setNegativeButtonRes(R.string.cancel_button)
        flipdialog.setPositiveButtonRes(R.string.mute_button)
        // Muting happens only if the user confirms; MuteProfileCallback receives the profile link.
        flipdialog.setCallback(MuteProfileCallback(profileSectionLink))
        flipdialog.show(activity, "mute_profile")
    }

    fun toggleBlockSection(section: Section, activity: FlipboardActivity) {
        // The request depends on the blocked state at call time: blocked sections get unblocked,
        // others blocked. userId!! throws NullPointerException before any request when the section
        // has no user id.
        val request = if (section.isBlocked) {
            FlipboardManager.instance.flapClient.api.unblockUsers(listOf(section.userId!!), "flipboard")
        } else {
            FlipboardManager.instance.flapClient.api.blockUsers(listOf(section.userId!!), "flipboard")
        }
        // Nothing is sent until something subscribes. The local flag flips only after the server
        // completes, and errors show a block error toast.
        val blockRequest = request.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .bindTo(activity)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete { toggleBlocked(section) }
            .doOnError { e -> onBlockError(activity, e) }
        // Unblocking starts at once, without confirmation.
        if (section.isBlocked) {
            blockRequest.subscribe(DefaultSubscriber())
        } else {
            // Blocking asks for confirmation first
            val flipdialog = MessageDialog()
            flipdialog.setTitle(activity.getString(R.string.block_section_title_format, section.authorDisplayName))
            flipdialog.setMessage(activity.resources.getString(R.string.block_section_message))
            flipdialog.setNegativeButtonRes(R.string.block_cancel_button)
            flipdialog.setPositiveButtonRes(R.string.block_button)
            // The callback gets the prepared request; it is not subscribed here.
            flipdialog.setCallback(DismissSubscriptionCallback(blockRequest))
            flipdialog.show(activity, "block")
        }
    }

    private fun toggleBlocked(section: Section) {
        // Changes only the local flag. It runs after the server call completes, so the flag
        // matches the request just made.
        section.isBlocked = !section.isBlocked
    }

    private fun onBlockError(activity: FlipboardActivity, e: Throwable) {
        Toaster.showError(activity, activity.getString(R.string.block_error))
    }

    private fun showItemPreview(act: FlipboardActivity, itemView: View, section: Section?, item: FeedItem, navFrom: String, backgroundView: View, colorUnexpanded: Int, isExternal: Boolean, filter: UsageEvent.Filter?) {
        // Items without a source URL cannot be previewed and get a generic error toast.
        if (item.sourceURL != null) {
            // With the experiment enabled, a compose dialog replaces the bottom-sheet preview and
            // receives the image, title, author, domain, icon and date taken from the item.
            if (FlipExperiment.isEnabled()) {
                val sectionID: String? = section?.remoteId
                val imageUrl: String? = item.availableImage?.largestAvailableUrl
                val title: String? = item.strippedTitle
                val authorName = item.primaryItem.authorDisplayName
                val domain = item.sourceDomain
                val iconUrl: String? = item.primaryItem.authorImage?.largestAvailableUrl
                val displayDate = item.dateCreated
                // sourceURL!! is non-null because of the outer check. MagazinesPostedListener gets
                // the context it needs to follow up after posting.
                FlipComposeDialog.create(item.sourceURL!!, MagazinesPostedListener(act, navFrom, sectionID, item, isExternal, section, filter),
                        null, imageUrl, title, authorName, domain, iconUrl, displayDate)
                        .show(act.supportFragmentManager, "FlipDialog")
            } else {
                // The sheet's dismiss action closes the bottom sheet, and an expand request below
                // expands it.
                val sheet = ItemShareSheet(act, section, item, null, navFrom, { act.bottomSheetLayout.dismissSheet() }, isExternal, filter)
                sheet.setOnExpandRequested { act.bottomSheetLayout.expandSheet() }
                val background = itemView.background
                // The item view gets the unexpanded color now, and its old background is handed to
                // BottomSheetStateListener to restore.
                itemView.background = ColorDrawable(colorUnexpanded)
                act.bottomSheetLayout.addOnSheetStateChangeListener(BottomSheetStateListener(act, itemView, background))

                val padding = act.resources.getDimension(R.dimen.item_preview_padding)
                // The preview must fit the top third of the content view, inside the padding. For
                // example, 1080x1920 content with 16 px padding gives 1048 x 608 of space.
                val thirdHeight = (act.contentView.height / 3).toFloat()
                val doublePadding = 2 * padding
                val availableHeight = thirdHeight - doublePadding
                val availableWidth = act.contentView.width - doublePadding
                // Shrink the item so it fits into the area above the sheet
                val scale: Float
                // The side that overflows most sets the scale, and items that already fit keep
                // 1.0. For example, a 1000x800 item in 1048 x 608 has ratios 0.95 and 1.32, so the
                // height wins and the scale is 608 / 800 = 0.76.
                if (itemView.width / availableWidth > itemView.height / availableHeight) {
                    scale = if (!(itemView.width < availableWidth)) availableWidth / itemView.width else 1.0f
                } else {
                    scale = if (!(itemView.height < availableHeight)) availableHeight / itemView.height else 1.0f
                }
                // The item's position inside the content view gives its center, which is moved to
                // the center of the space at the top.
                val baseLocation = AndroidUtil.getLocationInAncestor(itemView, act.contentView, null)
                val centerX = baseLocation[0] + itemView.width / 2.0f
                val centerY = baseLocation[1] + itemView.height / 2.0f
                // Continuing the example with the item at (40, 500): center (540, 900), so X moves
                // by 524 + 16 - 540 = 0 and Y by 304 + 16 - 900 = -580.
                val translateXDelta = availableWidth / 2.0f + padding - centerX
                val translateYDelta = availableHeight / 2.0f + padding - centerY
                // When the item is the content view itself there are no other views to fade.
                // Otherwise clipping is turned off along its ancestor chain, so the moved and
                // scaled item is not cut off.
                val otherViews: List<View> = if (act.contentView !== itemView) {
                    val otherViewList = AndroidUtil.viewsNotContainingView(itemView, act.contentView)
                    AndroidUtil.setClipChildren(itemView, act.contentView, false)
                    otherViewList
                } else {
                    ArrayList()
                }

                // Hardware layers make the other views cheaper to draw while the transition runs.
                // RestoreViewsListener receives them when the sheet is dismissed.
                for (otherView in otherViews) {
                    otherView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }

                // A peek offset of 0 replaces any peek height set by an earlier shareItem call.
                act.bottomSheetLayout.setPeekSheetTranslation(0f)
                act.bottomSheetLayout.addOnSheetDismissedListener(RestoreViewsListener(act, itemView, otherViews))
                // The transition starts from the current background color. Anything other than a
                // ColorDrawable counts as 0, which is transparent.
                val colorFrom1 = (backgroundView.background as? ColorDrawable)?.color ?: 0
                // The image's first dominant color, blended with the tint base attribute, is the
                // target color. Without one, the plain preview background attribute is used.
                val dominantColor: Int? = item.availableImage?.dominantColors?.getOrNull(0)
                val colorTo1 = if (dominantColor != null) {
                    AndroidUtil.blendColors(act.getAttrColor(R.attr.preview_tint_base), dominantColor)
                } else {
                    act.getAttrColor(R.attr.preview_background)
                }
                val backgroundDrawable = ColorDrawable(colorFrom1)
                // A fresh ColorDrawable is installed so PeekTransitionListener can animate its
                // color from colorFrom1 to colorTo1.
                backgroundView.background = backgroundDrawable

                val evaluator: ArgbEvaluator = ArgbEvaluator()
                // The listener gets the scale, offsets, other views and color range, so the item,
                // the surrounding views and the background change together as the sheet appears.
                val showItemListener = PeekTransitionListener(scale, itemView, translateXDelta, translateYDelta, otherViews, backgroundDrawable, evaluator, colorFrom1, colorTo1)
                act.bottomSheetLayout.showWithSheetView(sheet.view, showItemListener)
            }
        } else {
            act.toast.showError(act.getString(R.string.flip_error_generic))
        }
    }

    @JvmStatic
    fun startSocialShareDefaults(activity: FlipboardActivity, view: View?, section: Section?, rootItem: FeedItem, navFrom: String, loginSource: String?) {
        startSocialShare(activity, view, section, rootItem, navFrom, loginSource)
    }

    private fun onShareOptionChosen(section: Section, item: FeedItem, observer: ShareResultCallback, dialog: DialogInterface?, which: Int) {
        // Sends the item to the section's service through socialClient as the current user.
        // ShareResultCallback gets the result.
        flipboardManager.socialClient.share(FlipboardManager.instance.user, section, item, observer)
    }

    object ReportHelper {
        /**
         * The report request and the mute are separate. The author is muted at once, before the
         * report's reply arrives and whatever that reply is.
         */
        fun reportUser(authorID: String, section: Section, activity: FlipboardActivity, username: String?) {
            val mgr: FlipboardManager = FlipboardManager.instance
            // A reply with success = false is turned into an error by checkReportResponse, so only
            // real successes show the success snackbar.
            mgr.flapClient.api.reportUser(authorID, section.remoteId)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext { response -> checkReportResponse(response) }
                    .doOnComplete { onReportUserSuccess(activity) }
                    .doOnError { e -> onReportUserError(activity, e) }
                    .subscribe(DefaultSubscriber())
            val mutedAuthor: UserState.TargetAuthor = UserState.MutedAuthor()
            mutedAuthor.authorID = authorID
            // When there is no username, the section title is stored as the muted author's
            // username.
            mutedAuthor.authorUsername = username ?: section.title
            mutedAuthor.serviceName = "flipboard"
            mgr.user.muteAuthors(listOf(mutedAuthor))
        }

        private fun checkReportResponse(response: FlipboardBaseResponse) {
            // Throwing inside doOnNext sends the stream to doOnError, which shows the report error
            // toast.
            if (!response.success) {
                throw RuntimeException("Report user failed!")
            }
        }

        fun showFlagItemDialog(activity: FlipboardActivity, section: Section, item: FeedItem, type: String, hideOnFlag: Boolean, listener: View.OnClickListener?, secondListener: View.OnClickListener?) {
            val flipdialog = MessageDialog()
            flipdialog.setTitleRes(R.string.flag_item_title)
            flipdialog.setMessageRes(R.string.flag_item_message)
            flipdialog.setNegativeButtonRes(R.string.cancel_button)
            flipdialog.setPositiveButtonRes(R.string.flag_button)
            // Flagging happens only on confirmation. FlagItemCallback receives the hide flag,
            // item, section, type and both click listeners.
            flipdialog.setCallback(FlagItemCallback(hideOnFlag, item, section, type, listener, secondListener))
            flipdialog.show(activity.supportFragmentManager, "flag")
        }

        fun showReportUserDialog(activity: FlipboardActivity, userId: String, username: String?, section: Section) {
            val flipdialog = MessageDialog()
            flipdialog.setTitleRes(R.string.report_title)
            flipdialog.setMessage(activity.resources.getString(R.string.report_message))
            flipdialog.setNegativeButtonRes(R.string.cancel_button)
            flipdialog.setPositiveButtonRes(R.string.flag_button)
            flipdialog.setCallback(object : DialogCallback() {
                override fun onPositive(dialog: DialogFragment) {
                    // The report and mute run only when the user confirms.
                    reportUser(userId, section, activity, username)
                }
            })
            flipdialog.show(activity.supportFragmentManager, "report_user_confirmation_dialog")
        }

        private fun onReportUserSuccess(activity: FlipboardActivity) {
            // Success is shown as a snackbar on the activity's content view.
            ActivityUtil.showSnackbarRes(activity.contentView, activity, R.string.report_user_success, null)
        }

        private fun onReportUserError(activity: FlipboardActivity, e: Throwable) {
            val s: String = activity.resources.getString(R.string.report_user_error)
            Toaster.showError(activity, s)
        }
    }

    fun reportComment(comment: Commentary, section: Section, item: FeedItem, view: View) {
        val flapClient = FlipboardManager.instance.flapClient
        // The report is tied to the view's lifecycle and runs on IO. Nothing observes its result.
        flapClient.reportComment(section, item, comment.id, comment.userid, "reportComment")
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .bindToView(view)
                .subscribe(DefaultSubscriber())
        // The comment's author is muted at once, whatever the outcome of the report.
        muteCommentaryAuthor(comment)
    }

    @JvmStatic
    fun isFlipboardComment(commentary: Commentary): Boolean {
        val service = commentary.service
        val isFlipboardService = service != null && service.equals("flipboard", ignoreCase = true)
        val userid = commentary.userid
        val isMyComment = userid != null && userid == FlipboardManager.instance.user.uid
        // True only for users who are not anonymous and for comments that come from the hard-coded
        // service (in any letter case), have an id and were not written by the current user.
        return !FlipboardManager.instance.user.isAnonymous() && isFlipboardService && commentary.id != null && !isMyComment
    }

    fun Commentary.hasFlipboardAccount(): Boolean {
        val mgr = flipboardManager
        // The comment's service is mapped to its config service, and its id has to equal the
        // hard-coded one.
        val serviceId = mgr.getConfigService(service).id
        // Needs both an account for that service and the hard-coded id, so comments from other
        // services always return false.
        return mgr.user.getAccount(serviceId) != null && serviceId == "flipboard"
    }

    fun showFlagCommentDialog(comment: Commentary, section: Section, item: FeedItem, supportFragmentManager: FragmentManager, onFlagCommentListener: FlagCommentListener, view: View) {
        val flipdialog = MessageDialog()
        flipdialog.setTitleRes(R.string.report_title)
        flipdialog.setMessageRes(R.string.report_message)
        flipdialog.setNegativeButtonRes(R.string.cancel_button)
        flipdialog.setPositiveButtonRes(R.string.flag_button)
        // CommentaryDeleteCallback receives the comment, section, item, view and listener, so it
        // can act when the user confirms.
        flipdialog.setCallback(CommentaryDeleteCallback(comment, section, item, view, onFlagCommentListener))
        flipdialog.show(supportFragmentManager, "flag_comment") // display the dialog
    }

    interface FlagCommentListener {
        fun onCommentFlagged()
    }

    @JvmStatic
    fun submitLike(service: ConfigService, contentItem: FeedItem, like: Boolean, activity: FlipboardActivity, section: Section, navFrom: String) {
        // Only services with a past-tense like title show a toast, and only for likes.
        val pastTense: String? = service.pastTenseLikeAlertTitle()
        if (like && pastTense != null) {
            // Posted to the main thread, so the toast can be shown even when submitLike is called
            // from another thread.
            FlipboardManager.instance.postOnMainThread {
                // Show the past-tense title as a toast
                val toast = activity.toast
                toast.show(0, pastTense)
                val view = activity.contentView
                if (view != null) {
                    toast.setGravity(49 /* Gravity.TOP | Gravity.CENTER_HORIZONTAL */, 0, view.height / 6)
                }
            }
        }
        // The inner result handler: it logs success and failure and shows the service-specific
        // error toast. likeObserver below wraps it to add state changes and tracking.
        val resultObserver = object : LikeItemSubscriber() {
            override fun notifyFailure(msg: String) {
                val logger: Logger = SocialHelper.log
                if (logger.isEnabled) {
                    // The tag is the base tag for the main logger and "base: name" for every other
                    // logger.
                    Log.w(if (logger == Logger.MAIN) Logger.baseTag() else Logger.baseTag() + ": " + logger.name,
                            StringBuilder().append("failed to ").append(if (like) "like" else "unlike").append(" item: ").append(msg).toString())
                }
                val s1: String = ServiceStrings.likeErrorMessage(activity, service, like)
                Toaster.showError(activity, s1)
            }

            override fun notifySuccess(obj: Map<String, Any>) {
                val logger: Logger = SocialHelper.log
                if (logger.isEnabled) {
                    Log.i(if (logger == Logger.MAIN) Logger.baseTag() else Logger.baseTag() + ": " + logger.name,
                            StringBuilder().append("successful ").append(if (like) "like" else "unlike").append(", obj: ").append(obj).toString())
                }
            }

            // Both observers report the calling activity as their host.
            override fun hostActivity(): FlipboardActivity = activity
        }
        // get the item
        val primaryItem: FeedItem = contentItem.primaryItem
        // The flag is set before the request so the UI updates at once. The failure paths below
        // put it back.
        primaryItem.setLiked(like)      // quickly refresh the view state
        val likeObserver = object : LikeItemSubscriber() {
            // Failure and unauthorized replies both revert the liked flag, then hand off to
            // resultObserver.
            override fun notifyFailure(msg1: String) {
                primaryItem.setLiked(!like)
                resultObserver.notifyFailure(msg1)
            }

            override fun notifyUnauthorized(service1: String, errorMessage: String) {
                primaryItem.setLiked(!like)
                // resultObserver does not override notifyUnauthorized, so the handling it inherits
                // from LikeItemSubscriber applies.
                resultObserver.notifyUnauthorized(service1, errorMessage)
            }

            // On success the usage event, ad metric and user state are recorded before
            // resultObserver logs the success.
            override fun notifySuccess(obj: Map<String, Any>) {
                val eventCategory: UsageEvent.EventCategory = UsageEvent.EventCategory.item
                val eventAction: UsageEvent.EventAction = if (like) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike
                val event: UsageEvent = UsageHelper.createItemEvent(eventCategory, eventAction, section, contentItem, contentItem.service)
                if (contentItem.isSection) {
                    // For section items, the method field carries the linked section's remote id.
                    event.set(UsageEvent.CommonEventData.method, contentItem.section?.remoteid)
                }
                event.set(UsageEvent.CommonEventData.nav_from, navFrom)
                event.submit(true)

                val adMetricValues: AdMetricValues? = contentItem.adMetricValues
                // The ad like metric is tracked only for likes, not for unlikes.
                if (like && adMetricValues != null) {
                    AdManager2.trackMetricValue(adMetricValues.like, contentItem.flintAd, true, false)
                }
                // Records on the user whether the last action was a like.
                FlipboardManager.instance.user.setHasLiked(like)

                resultObserver.notifySuccess(obj)
            }

            override fun hostActivity(): FlipboardActivity = activity
        }

        val mgr: FlipboardManager = FlipboardManager.instance
        val user: User2 = mgr.user
        // The request goes through socialClient with the primary item, whose flag was already set.
        mgr.socialClient.like(user, like, section, primaryItem, likeObserver)
    }

    @JvmStatic
    fun toggleLike(flipboardActivity: FlipboardActivity, section: Section, contentItem: FeedItem, itemForLikes: FeedItem, navFrom: String, itemView: View, fromSocialCard: Boolean = false, filter: UsageEvent.Filter? = null) {
        // Are we logged in?
        if (!FlipboardManager.instance.isLoggedIn) {
            // After a successful sign-in the toggle runs again with the same item and view.
            AccountLoginActivity.launchForResult(flipboardActivity, navFrom) { loginResult ->
                if (loginResult.isSuccessful) {
                    toggleLike(flipboardActivity, section, contentItem, itemForLikes, navFrom, itemView)
                }
            }
            return
        }
        // Users who are not members of a community group get a join prompt instead of a like.
        if (section.isCommunityGroup && !section.meta.isMember) {
            CommunityGroupHelper.showJoinPrompt(flipboardActivity, section, navFrom)
            return
        }
        // Without a social activity id the item cannot be liked or unliked; the section and item
        // JSON are logged as non-fatal.
        val oid: String? = itemForLikes.flipboardSocialActivityId
        if (oid == null) {
            logNonFatal(IllegalStateException("Cannot like/unlike an item without oid"), "section: " + section.remoteId + ", item: " + JsonUtil.toJson(itemForLikes))
            return
        }
        // The target state comes from itemForLikes, which can differ from the item shown.
        val the_like: Boolean = !itemForLikes.isLiked // invert to get the like state

        // when liking, offer to follow the author
        if (the_like) {
            // Only likes offer the follow-the-author snackbar, using the item and view shown.
            showCommsFeedback(flipboardActivity, contentItem, itemView)
        }

        // Alter the state of like and update
        FlipboardManager.instance.flapClient.likeItem(contentItem, itemForLikes, section, oid, the_like, navFrom, fromSocialCard, filter)
                .doOnError { e -> onLikeError(flipboardActivity, the_like, e) }
                .subscribe(DefaultSubscriber())

        // The ad like metric depends on itemForLikes.isLiked as read at this point, right after
        // the request was started.
        if (itemForLikes.isLiked) {
            val flintAd: Ad? = contentItem.flintAd
            val adMetricValues: AdMetricValues? = contentItem.metricValues
            if (flintAd != null && adMetricValues != null && adMetricValues.like != null) {
                AdManager2.trackMetricValue(adMetricValues.like, flintAd, true, false)
            }
        }
    }
}
