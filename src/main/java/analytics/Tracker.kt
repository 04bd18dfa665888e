package analytics

import app.analytics.AnalyticsEventType
import app.analytics.AnalyticsManager
import widgets.ScreenType

/**
 * Tracks the chat's sessions: a session starts when the conversation screen is resumed
 * ([startSession]), and is recorded with the screen and where it was opened from once its
 * source is known ([setSource]).
 */
class Tracker(private val analytics: AnalyticsManager) {

    /** Where a conversation session was opened from. */
    enum class ConversationSource { CONVERSATION }

    private var sessionStart = 0L
    private var screen: ScreenType? = null

    /** The screen being shown. */
    fun setScreen(screen: ScreenType) {
        this.screen = screen
    }

    /** Starts a session now. */
    fun startSession() {
        sessionStart = System.currentTimeMillis()
    }

    /** Records the current session as opened from [source]. */
    fun setSource(source: ConversationSource) {
        analytics.pushEvent(
            AnalyticsEventType.SESSION_STARTED,
            mapOf("source" to source.name, "screen" to (screen?.name ?: ""), "started_at" to sessionStart)
        )
    }
}
