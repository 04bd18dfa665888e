package flipboard.app.flipping

import events.EventBus
import wn.m_2

/** Tells when the reader starts and ends flipping a page. */
object FlipTracker {
    enum class EventType { FLIP_STARTED, FLIP_FINISHED }

    class FlipEvent(val type: EventType)

    private val bus = EventBus<FlipEvent>()

    fun post(type: EventType) {
        bus.post(FlipEvent(type))
    }

    fun flipEvents(): m_2<FlipEvent> = bus.events()
}
