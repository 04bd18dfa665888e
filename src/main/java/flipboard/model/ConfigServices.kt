package flipboard.model

/** services.json: the services the app knows (sign-in, sharing, content sources). */
class ConfigServices {
    var services: List<ConfigService> = emptyList()
}
