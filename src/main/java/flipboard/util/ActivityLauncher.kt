package flipboard.util

/** Builds the intents that open the app's screens, and starts them. */
object ActivityLauncher {
}
