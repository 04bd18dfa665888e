package app.mentions

/** The class-name key of the mentions view model in the DI graph. */
object MentionsClassNames {
    @JvmStatic
    fun names(): String = "com.flipboard.mentions.MentionsViewModel"
}
