/*
 * Decides where the app opens on launch. After core setup it closes at once if it is not its
 * task's root and no custom-shortcut flag was passed. It then sets orientation and forwards widget
 * launches to ad handling. On a first launch, a valid store referral saved in preferences is
 * handed to referral handling and deleted; otherwise the first-launch flow starts. Later launches
 * go straight to the home screen picked by nav type, and onStart holds this screen until Branch
 * setup reports back.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.core.content.edit
import flipboard.app.CoreInitializer
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.model.LengthenURLResponse
import flipboard.service.FlipboardManager
import flipboard.util.ActivityLauncher
import kn.AdUtil
import app.cache.Logger
import app.cache.ReferralUtil
import json.JsonUtil

/**
 * Launch activity: handles a Play Store referral on first launch and otherwise opens the home screen.
 */
class LaunchActivity : BaseActivity() {

    private val viewModel: LaunchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CoreInitializer.initialize(this)

        val fromCustomShortcut = intent.getBooleanExtra("from_custom_shortcut", false)
        // When this activity is not its task's root, an existing task already sits under it, so it
        // closes and leaves that task as it is; a custom-shortcut launch still goes on.
        if (!this.isTaskRoot && !fromCustomShortcut) {
            finish()
            return
        }

        if (fromCustomShortcut) {
            FlipboardManager.getAppState().logLaunch("app_icon")
        }

        // Tablets follow the user's rotation setting; other devices are held in portrait.
        val requestedOrientation = if (FlipboardManager.getAppState().isTablet) ActivityInfo.SCREEN_ORIENTATION_USER else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setRequestedOrientation(requestedOrientation)

        if (intent.getStringExtra("launch_from") == "widget")
            AdUtil.handleWidgetIntent(intent, null, null, null)

        if (FlipboardManager.getAppState().isFirstLaunch()) {
            var lengthenURLResponse: LengthenURLResponse? = null
            val flipitResponseString = FlipboardManager.getAppState().preferences().getString("key_playstore_flipit_redirect", null)
            // Null and blank strings both count as no referral, which leaves the response null.
            if (!flipitResponseString.isNullOrBlank()) {
                if (Logger.main.isEnabled) {
                    Log.i(Logger.tag, "LaunchActivity has a playstore referral")
                }
                lengthenURLResponse = JsonUtil.fromJson(flipitResponseString, LengthenURLResponse::class.java)
            }

            // valid playstore referral. flipboard was launched for the first time by a store referral click
            if (ReferralUtil.isValid(lengthenURLResponse)) {
                if (Logger.main.isEnabled) {
                    Log.i(Logger.tag, "LaunchActivity handling flipit referral")
                }
                ReferralUtil.handle(this, lengthenURLResponse!!.result, "firstlaunch", null)
                // Deleting the key keeps the same referral from being handled on a later start.
                FlipboardManager.getAppState().preferences().edit {
                    remove("key_playstore_flipit_redirect")
                }
            } else {
                // no valid playstore referral: start the first launch flow
                if (Logger.main.isEnabled) {
                    Log.i(Logger.tag, "LaunchActivity - either no or not a valid lengthenURLResponse")
                }
                val intent = ActivityLauncher.create(this, "firstlaunch")
                // Asks the first-launch flow to take a store referral that may arrive after this
                // point.
                intent.putExtra("subscribe_to_play_store_referral", true)
                startActivity(intent)
            }
        } else {
            val intent = buildIntent(this, "startup")
            startActivity(intent)
            // Zero resources turn off the open animation, so the hop through this screen is not
            // seen.
            overridePendingTransition(0, 0)
        }
    }

    override fun onStart() {
        super.onStart()
        // finish() is the callback, so this screen stays open until Branch setup reports back;
        // this runs again on every start.
        viewModel.setupBranch(this) { finish() }
    }

    companion object {
        /** Starts the app again from its launch screen. */
        @JvmStatic
        fun createIntent(context: Context, navFrom: String): Intent = Intent(context, LaunchActivity::class.java).putExtra("flipboard_nav_from", navFrom)

        @JvmStatic
        fun buildIntent(context: Context, navFrom: String): Intent {
            // HOME_CAROUSEL opens the carousel with navFrom; any other nav type opens
            // TabletTocActivity, which is given no navFrom.
            return if (FlipboardManager.getAppState().getNavType() == FlipboardManager.NavType.HOME_CAROUSEL) {
                HomeCarouselActivity.createIntent(context, navFrom)
            } else {
                TabletTocActivity.createIntent(context)
            }
        }
    }

}
