package account

/** The user signed in to an account they already had. */
class ExistingAccountLoginEvent : LoginEvent()
