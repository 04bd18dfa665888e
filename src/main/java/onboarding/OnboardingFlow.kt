package onboarding

import android.app.Activity
import android.content.Intent
import flipboard.gui.Toaster
import flipboard.model.TocSection
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R

/**
 * The steps of a new user's first launch after the topic picker: the chosen topics become the
 * user's sections, then the app's main screen opens.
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
     * The picked topics become the user's sections, and the app starts again from its launcher in
     * a new task: with the first launch over, that opens the main screen.
     */
    fun continueOnboarding(activity: Activity) {
        completeTopicPicker(false, "firstlaunch")
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("extra_nav_from", "firstlaunch")
        activity.startActivity(intent)
    }

    /**
     * Ends the topic-picker step: the picked topics are followed (a member's own follows are kept
     * as they are) and the first launch is over.
     */
    fun completeTopicPicker(isMember: Boolean, navFrom: String) {
        val manager = FlipboardManager.instance
        if (!isMember) {
            for (topic in selectedTopics) {
                manager.user.addSection(Section(TocSection().apply {
                    remoteid = topic.remoteid
                    title = topic.title
                }))
            }
        }
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.firstlaunch)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.number_items, selectedTopics.size)
            .submit()
        manager.endFirstLaunch()
    }
}
