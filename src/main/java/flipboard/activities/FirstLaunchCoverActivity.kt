/*
 * Shows the first-launch cover screen, logs enter and exit usage events for it, and sends the user
 * onward when they tap continue. Each ActivityStarted event for this instance bumps a view count
 * stored in app preferences, and onResume reads that count into both the usage event and an
 * analytics event. Launch extras set where navigation came from and whether to wait on the Play
 * Store referral stream. A lengthened referral URL that arrives within two seconds is opened, and
 * the cover closes. The reminder receiver is cancelled on each resume and is scheduled again on
 * destroy for users who are not logged in.
 */
package flipboard.activities

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import util.AppStateHelper
import util.ActivityTracker.ActivityEvent
import util.observeOnMain
import util.subscribeOnIo
import flipboard.gui.CoverLayout
import flipboard.model.LengthenURLResponse
import flipboard.receivers.FirstLaunchReminderReceiver
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import app.cache.Logger
import app.cache.ResumeHelper
import app.cache.UrlRouter
import app.cache.bindToActivity
import wm.ReferralHelper

class FirstLaunchCoverActivity : BaseActivity() {

    private val viewModel: FirstLaunchCoverViewModel by viewModels()

    /**
     * The origin of the user entering the app.
     */
    private var navFrom: String? = null

    /**
     * Partner id reported with usage events.
     */
    private var partnerId: String? = null

    /**
     * The category used for usage events
     */
    private val eventCategory by lazy {
        // Evaluated once, on first use, so the enter and exit events of one activity instance
        // carry the same category.
        if (viewModel.isBranchEnabled()) EventCategory.branch_firstlaunch
        else EventCategory.firstlaunch
    }

    override fun getPageId(): String = "firstlaunch_cover"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isContentViewFullscreen = false
        setContentView(CoverLayout(this).apply {
            continueButton.setOnClickListener(this@FirstLaunchCoverActivity::onContinueClicked)
        })
        // Only ActivityStarted events for this exact instance pass the filter, so coming back to
        // the cover from another screen also counts as a view.
        with(AppStateHelper.events) {
            filter { isCoverEvent(it) }
                .doOnNext { incrementAppViewCount(it) }
                .bindToActivity(this@FirstLaunchCoverActivity)
                .subscribe()
        }

        with(intent) {
            // The flag is removed after it is reported, so a later read of the same intent does
            // not report the notification open a second time.
            if (getBooleanExtra("extra_from_reminder_notification", false)) {
                FirstLaunchReminderReceiver.onReminderNotificationOpened()
                removeExtra("extra_from_reminder_notification")
            }

            navFrom = getStringExtra("flipboard_nav_from")
            partnerId = getStringExtra("usage_partner_id")

            if (getBooleanExtra("subscribe_to_play_store_referral", false)) {
                // The clock starts before subscribing, so handleLengthenedUrl measures the wait
                // from cover creation rather than from the network call.
                val startTime = SystemClock.elapsedRealtime()
                // Errors are swallowed both in doOnError and in the subscriber's error callback,
                // so a failed referral lookup just leaves the user on the cover.
                ReferralHelper.lengthenedSubject
                    .subscribeOnIo()
                    .observeOnMain()
                    .doOnNext { handleLengthenedUrl(startTime, it) }
                    .doOnError(this@FirstLaunchCoverActivity::ignoreError)
                    .bindToActivity(this@FirstLaunchCoverActivity)
                    .subscribe({ }, this@FirstLaunchCoverActivity::ignoreError)
            }
        }
    }

    private fun ignoreError(throwable: Throwable) {
        // Errors of the referral lookup are ignored.
    }

    override fun onDestroy() {
        super.onDestroy()
        val flipboardManager = FlipboardManager.instance
        // The reminder is only scheduled for users who are not logged in. onResume cancels it, so it stays
        // pending only while the cover is not in front.
        if (!flipboardManager.isUserLoggedIn) {
            FirstLaunchReminderReceiver.scheduleReminder(this)
        }
    }

    override fun onResume() {
        super.onResume()
        ResumeHelper.resume(this)
        FirstLaunchReminderReceiver.cancelReminder(this)
        // Defaults to 0 when no start has been counted yet.
        val appViewCount = AppPreferences.getPreferences().getInt("app_view_count", 0)
        val log = UsageEvent.create(EventAction.enter, eventCategory)
        log[UsageEvent.CommonEventData.type] = "cover"
        log[UsageEvent.CommonEventData.method] = UsageEvent.MethodEventData.unknown
        log[UsageEvent.CommonEventData.nav_from] = navFrom
        log[UsageEvent.CommonEventData.partner_id] = partnerId
        log[UsageEvent.CommonEventData.view_count] = appViewCount
        log.submit()

        // The same source and view count also go to Firebase Analytics under the name
        // first_launch_cover.
        val params = Bundle()
        params.putString("source", navFrom)
        params.putInt("quantity", appViewCount)
        FlipboardManager.instance.firebaseAnalytics.logEvent("first_launch_cover", params)
    }

    private fun onContinueClicked(view: View) {
        exitCover()
    }

    private fun exitCover() {
        val log = UsageEvent.create(EventAction.exit, eventCategory)
        log[UsageEvent.CommonEventData.type] = "cover"
        log[UsageEvent.CommonEventData.success] = 1
        log[UsageEvent.CommonEventData.method] = UsageEvent.MethodEventData.unknown
        log[UsageEvent.CommonEventData.nav_from] = navFrom
        log[UsageEvent.CommonEventData.partner_id] = partnerId
        log.submit()

        // A pending referral takes priority over topic picking, and a missing navFrom is passed as
        // an empty string; the cover itself is not finished here.
        if (ReferralHelper.hasPendingReferral()) ReferralHelper.openReferral(this, navFrom ?: "")
        else TopicPickerActivity.start(this)
    }

    private fun isCoverEvent(event: ActivityEvent): Boolean {
        return event is ActivityEvent.ActivityStarted && event.activity == this
    }

    /**
     * The event is not used; each matching event adds one to the stored counter, for example a
     * stored 2 becomes 3.
     */
    private fun incrementAppViewCount(@Suppress("UNUSED_PARAMETER") event: ActivityEvent) {
        val preferences = AppPreferences.getPreferences()
        val count = preferences.getInt("app_view_count", 0)
        AppPreferences.getPreferences().edit()
                .putInt("app_view_count", count + 1)
                .apply()
    }

    private fun handleLengthenedUrl(startTime: Long, uri: LengthenURLResponse) {
        // A result that comes more than 2000 ms after the start is only logged, and the user stays
        // on the cover. For example, a response at 1500 ms opens uri.result through the router and
        // finishes the cover, but one at 2500 ms does not.
        if (SystemClock.elapsedRealtime() - startTime > 2000L) {
            if (Logger.MAIN.isEnabled) {
                Log.i(Logger.tag, "FirstLaunchCoverActivity handle timeout")
            }
        } else {
            UrlRouter.open(this, uri.result, "firstlaunch", null)
            finish()
        }
    }

}
