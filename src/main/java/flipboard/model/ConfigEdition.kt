package flipboard.model

/**
 * An edition of the content guide (e.g. "United States", language "en", locale "en_US");
 * [currentEdition] marks the one the user reads.
 */
class ConfigEdition {
    var displayName: String? = null
    var language: String? = null
    var locale: String? = null
    var currentEdition: Boolean = false
}
