package onboarding

import android.app.Activity
import app.cache.FirstLaunchHelper
import flipboard.activities.FlipboardActivity
import flipboard.gui.Toaster
import flipboard.model.FirstRunSection
import flipboard.model.TocSection
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R

/**
 * The steps of a new user's first launch after the topic picker: the chosen topics go on to the
 * first run, which makes them the user's sections and then opens the app's main screen.
 */
object OnboardingFlow {
    private var selectedTopics: List<TopicInfo> = emptyList()

    /** Registration is offered while no one is signed in. */
    val registerEnabled: Boolean
        get() = !FlipboardManager.instance.isLoggedIn

    /** Tells the user, once per screen, that going on means agreeing to the terms. */
    fun showLegalMessage(activity: Activity, navFrom: String) {
        Toaster.show(
            activity,
            activity.getString(R.string.legal_agreement_prefix) + " " + activity.getString(R.string.legal_terms_link) + " " +
                activity.getString(R.string.legal_and) + " " + activity.getString(R.string.legal_privacy_link)
        )
    }

    /** Keeps the topics the user picked for the next step. */
    fun setSelectedTopics(topics: List<TopicInfo>) {
        selectedTopics = topics
    }

    /**
     * Hands the picked topics on to the first run (FirstLaunchHelper): it follows them with the
     * first-launch config's default sections, fetches their first feeds and then opens the home.
     */
    fun continueOnboarding(activity: FlipboardActivity) {
        FlipboardManager.instance.topicPickerSections().addAll(selectedTopics.map { topic ->
            FirstRunSection().apply {
                remoteid = topic.remoteid
                title = topic.title
                feedType = "topic"
            }
        })
        FirstLaunchHelper.beginFirstLaunch(activity)
    }

    /**
     * Ends the topic-picker step: the picked topics are followed (a member's own follows are kept
     * as they are) and the first launch is over.
     */
    fun completeTopicPicker(isMember: Boolean, navFrom: String) {
        val manager = FlipboardManager.instance
        if (!isMember) {
            for (topic in selectedTopics) {
                manager.user.followSection(Section(TocSection().apply {
                    remoteid = topic.remoteid
                    title = topic.title
                }), false, true, navFrom, null, null, null, null)
            }
        }
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.firstlaunch)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.number_items, selectedTopics.size)
            .submit()
        manager.endFirstLaunch()
    }
}
