package app.di

import events.EventBus

/**
 * The reader's choice about the sale of their data (CCPA). The consent SDK is not part of the app,
 * so no choice is ever awaited; [eventBus] tells when one is made.
 */
object ConsentManager {
    val eventBus = EventBus<Boolean>()

    /** Ads wait while the reader's choice is being asked for. */
    fun shouldWaitForConsent(): Boolean = false
}
