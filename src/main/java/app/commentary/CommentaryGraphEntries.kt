package app.commentary

/** The class-name key of the commentary view model in the DI graph. */
object CommentaryClassNames {
    @JvmStatic
    fun names(): String = "com.flipboard.commentary.CommentaryViewModel"
}
