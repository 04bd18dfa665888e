/*
 * Runs first-launch setup. beginFirstLaunch checks the network and shows a loading dialog; once
 * the manager is ready, it subscribes the topic-picker choices plus the configured default
 * sections. finishFirstRun then marks sections for refresh, saves them, and fetches the home
 * section and the first two sections, reporting to FirstLaunchSectionObserver. That observer
 * either finishes onboarding and opens the tablet TOC tiles page, or shows an error dialog. Two
 * flags are shared across this flow: firstLaunchFlag (set by onAccountLogin) skips the one-time
 * completion steps, and firstLaunchDone keeps those steps from running twice in one setup.
 */
package app.cache

import android.content.Intent
import app.dialog.MessageDialog
import config.ConfigProvider
import dialogs.AlertDialogBuilder
import flipboard.activities.FlipboardActivity
import flipboard.home.TabletTocActivity
import flipboard.model.ConfigFirstLaunch
import flipboard.model.FirstRunSection
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import res.StringResources
import util.Observer

object FirstLaunchHelper {
    var firstLaunchFlag = false

    /**
     * Reset to false whenever applyFirstRunSections starts, and set to true once the one-time
     * completion steps run.
     */
    @JvmStatic
    var firstLaunchDone = false

    /**
     * A login during the first launch: an existing account brings its own sections, so the
     * first-run completion steps are skipped.
     */
    @JvmStatic
    fun onAccountLogin(loggedInExistingAccount: Boolean) {
        firstLaunchFlag = loggedInExistingAccount
    }

    /**
     * Picker choices come first. The defaults are TopicPickerDefaultSections, or DefaultSections
     * when the picker is disabled or that list is null; a null config adds no defaults.
     */
    private fun applyFirstRunSections(activity: FlipboardActivity, config: ConfigFirstLaunch?, sectionsFromTopicPicker: Set<FirstRunSection>) {
        firstLaunchDone = false
        val sectionsToSubscribe = ArrayList(sectionsFromTopicPicker)
        val defaultsections = if (FlipboardManager.instance.isTopicPickerDisabled() || config?.TopicPickerDefaultSections == null) {
            config?.DefaultSections
                    ?: listOf()
        } else {
            config.TopicPickerDefaultSections
                    ?: listOf()
        }

        // already subscribed default sections go in from index 2 on, the others at the end
        var insertIndex = 2
        for (defaultSection in defaultsections) {
            if (FlipboardManager.instance.isSubscribed(defaultSection.remoteid)) {
                // The index is clamped to the list size. With one picker choice and insertIndex 2,
                // the section is appended at index 1.
                sectionsToSubscribe.add(if (insertIndex <= sectionsToSubscribe.size) insertIndex else sectionsToSubscribe.size, defaultSection)
                insertIndex++
            } else {
                sectionsToSubscribe.add(defaultSection) // last index
            }
        }

        // only subscribe to sections that have not been subscribed already
        val sectionsToSubscribeFiltered = sectionsToSubscribe.filterNot {
            FlipboardManager.instance.isSubscribed(it.remoteid)
        }

        val sections = sectionsToSubscribeFiltered.map { Section(it) }
        sections.forEachIndexed { index, section ->
            FlipboardManager.instance.user.addSection(section, true, index == sections.size - 1, "firstlaunch", null, null)
        }
        // The picks fill the home screen.
        flipboard.io.SectionRefresher.addSectionsToFavorites(sections, "firstlaunch").r0()

        finishFirstRun(activity, FlipboardManager.instance.user.getSections())
    }

    /**
     * Only the home section and the first two sections are fetched, but fetchSectionIds lists
     * every section's feedId. With five sections, that is three fetched and five ids. One observer
     * instance serves the whole fetch.
     */
    private fun finishFirstRun(activity: FlipboardActivity, sections: List<Section>) {
        sections.forEach {
            it.markForRefresh(true)
        }
        FlipboardManager.instance.user.saveSections()

        val sectionsToFetch = mutableListOf(FlipboardManager.instance.user.homeSection())
        sectionsToFetch.addAll(sections.take(2.coerceAtLeast(0)))
        val fetchSectionIds = sections.map { it.feedId() }
        SectionFetcher.fetch(sectionsToFetch, true, false, -1, fetchSectionIds, mapOf(), FirstLaunchSectionObserver(activity))
    }

    /**
     * Waits for a section's IN_PROGRESS false message and then detaches from that section. The
     * done flag lets only the first section with items navigate, and dialogShown limits the error
     * dialog to one. A later success still navigates after an earlier failure.
     */
    private class FirstLaunchSectionObserver(private val activity: FlipboardActivity) : Observer<Section, Section.Message, Any?> {
        private var exception: Exception? = null
        private var done = false
        private var dialogShown = false

        override fun onMessage(observable: Section, msg: Section.Message, o: Any?) {
            when (msg) {
                Section.Message.EXCEPTION -> {
                    if (exception == null) {
                        exception = o as Exception
                    }
                }
                Section.Message.IN_PROGRESS -> {
                    val isInProgress = o as Boolean
                    if (isInProgress) {
                        return
                    }
                    observable.removeObserver(this) // only process once
                    if (done) {
                        return
                    }
                    // Success means the section finished with items; a section that finishes empty
                    // counts as a failure.
                    done = observable.hasItems()
                    val success = done
                    if (success || !dialogShown) {
                        if (success) {
                            FlipboardManager.instance.postOnMainThread {
                                FlipboardManager.instance.finishOnboarding()
                                val intent = TabletTocActivity.createIntent(activity, TabletTocActivity.StartPage.OPEN_TILES_PAGE)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                // The current activity finishes and the TOC starts with CLEAR_TASK
                                // and NEW_TASK, leaving it as the only screen in a fresh task.
                                activity.finish()
                                activity.startActivity(intent)
                                // These one-time steps are skipped after an existing-account login
                                // or if they already ran in this setup. firstLaunchFlag is cleared
                                // either way.
                                if (!firstLaunchFlag && !firstLaunchDone) {
                                    firstLaunchDone = true
                                    SignInApi.trackFirstLaunch("firstlaunch")
                                    val user = FlipboardManager.instance
                                    user.setFirstRun(false)
                                    user.topicPickerSections().clear()
                                    AppPreferences.get().edit().remove("key_playstore_flipit_redirect").apply()
                                }
                                firstLaunchFlag = false
                            }
                        } else {
                            dialogShown = true
                            FlipboardManager.instance.postOnMainThread {
                                activity.dismissLoadingDialog()
                                val builder = AlertDialogBuilder(activity)
                                builder.setTitleRes(StringResources.error_title)
                                builder.setMessageRes(StringResources.first_launch_failed_message)
                                builder.setPositiveButton(StringResources.ok_button, null)
                                builder.setSecondaryButton(StringResources.contact_support_button) { _, _ ->
                                    FeedbackHelper.openFeedback(activity)
                                }
                                // The dialog is skipped for an activity that is already finishing,
                                // since its window is going away.
                                if (!activity.isFinishing) builder.show()
                            }
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    fun beginFirstLaunch(activity: FlipboardActivity) {
        // With no connection, nothing is subscribed or fetched; only the error dialog is shown.
        if (!FlipboardManager.instance.networkManager.isConnected) {
            val dialog = MessageDialog()
            dialog.setTitle(activity.getString(StringResources.error_title))
            dialog.setMessage(activity.getString(StringResources.no_network_message))
            dialog.setPositiveButtonResId(StringResources.ok_button)
            dialog.show(activity.supportFragmentManager, "error")
        } else {
            activity.loadingDialog().setMessage(StringResources.loading_message).show()

            // The fresh_user preference is written before any section work, so it stays set even
            // if setup later fails.
            AppPreferences.get().edit().putBoolean("fresh_user", true).apply()

            FlipboardManager.instance.whenReady {
                val config = ConfigProvider.firstLaunchConfig()
                val sectionsFromTopicPicker = FlipboardManager.instance.topicPickerSections()

                applyFirstRunSections(activity, config, sectionsFromTopicPicker)
            }
        }
    }
}
