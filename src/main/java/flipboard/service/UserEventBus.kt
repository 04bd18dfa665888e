package flipboard.service

/** Posts events about the user's sections on [User2.eventBus], for the screens that listen there. */
object UserEventBus {
    /** Sends [event] to everyone listening on the user event bus. */
    @JvmStatic
    fun post(event: SectionEvent) = User2.eventBus.post(event)
}
