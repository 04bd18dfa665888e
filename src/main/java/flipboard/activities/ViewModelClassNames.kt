package flipboard.activities

/*
 * The class-name keys of the view models that the DI graph builds (app.di.DaggerComponents:
 * viewModelKeys() must hold exactly the keys of viewModelMap()).
 */

object LaunchClassNames {
    @JvmStatic
    fun names(): String = "flipboard.activities.LaunchViewModel"
}

object HomeClassNames {
    @JvmStatic
    fun names(): String = "flipboard.gui.board.HomeCarouselActivity\$HomeViewModel"
}

object ReaderClassNames {
    @JvmStatic
    fun names(): String = "flipboard.activities.SectionFeedViewModel"
}

object SearchClassNames {
    @JvmStatic
    fun names(): String = "flipboard.activities.RecommendedFollowViewModel"
}

object OnboardingClassNames {
    @JvmStatic
    fun names(): String = "flipboard.activities.FirstLaunchCoverViewModel"
}

object SettingsClassNames {
    @JvmStatic
    fun names(): String = "flipboard.activities.AccountLoginActivity\$AccountLoginViewModel"
}
