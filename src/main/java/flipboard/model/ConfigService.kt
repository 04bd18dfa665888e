package flipboard.model

/** ConfigService as the API server sends it. */
open class ConfigService {
}
