package flipboard.activities

/*
 * The activity-level entry points of the DI graph (app.di.ActivityComponent implements them all):
 * each lets the graph inject one kind of screen.
 */

interface LaunchActivityInjector {
    fun injectLaunch(activity: LaunchActivity)
}

interface LoginActivityInjector {
    fun injectAccountLogin(accountLoginActivity: AccountLoginActivity)
}

interface SectionActivityInjector {
    fun injectSection(activity: SectionActivity)
}

interface FeedActivityInjector {
    fun injectLocalTv(activity: FlipboardLocalTvActivity)
}

interface DetailActivityInjector {
    fun injectFlipboardActivity(activity: FlipboardActivity)
}

interface ItemOpener {
    fun injectFirstLaunchCover(activity: FirstLaunchCoverActivity)
}

interface SettingsActivityInjector {
    fun injectTopicPicker(activity: TopicPickerActivity)
}

interface ShareActivityInjector {
    fun injectRecommendedFollow(activity: RecommendedFollowActivity)
}
