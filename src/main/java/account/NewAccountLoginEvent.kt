package account

/** The user made a new account. */
class NewAccountLoginEvent : LoginEvent()
