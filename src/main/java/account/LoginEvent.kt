package account

/** Posted on [AccountEvents.eventBus] when the user has signed in. */
open class LoginEvent
