package flipboard.model

/** The app's settings from the server's config.json (the members the account screens read). */
open class ConfigSetting {
    /** The page that helps with account problems. */
    var accountHelpURLString: String = "https://help.newsapp.example/account"

    /** The fewest characters a new password may have. */
    var passwordMinLength: Int = 6

    /** How many sections the home screen may hold. */
    var maxFavoritesCount: Int = 10
}
