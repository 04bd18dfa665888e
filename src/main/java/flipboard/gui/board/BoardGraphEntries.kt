package flipboard.gui.board

/** Lets the DI graph inject the home screen. */
interface BoardActivityInjector {
    fun injectHomeCarousel(activity: HomeCarouselActivity)
}

/** The class-name key of the topic picker's view model (it picks editorial boards). */
object BoardClassNames {
    @JvmStatic
    fun names(): String = "flipboard.activities.TopicPickerActivity\$TopicPickerViewModel"
}
