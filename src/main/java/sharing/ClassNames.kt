package sharing

/** The class-name keys of the compose and share view models in the DI graph. */
object ComposeClassNames {
    @JvmStatic
    fun names(): String = "com.flipboard.flip_compose.viewmodels.FlipComposeViewModel"
}

object ShareClassNames {
    @JvmStatic
    fun names(): String = "com.flipboard.flip_compose.viewmodels.FlipComposeMagazinePickerViewModel"
}
