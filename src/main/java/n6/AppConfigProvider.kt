package n6

/** The app's id as the API server knows it (the `app` query parameter). */
interface AppConfigProvider {
    val appId: String
}
