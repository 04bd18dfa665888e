package flipboard.service

/** The account parts of the manager that other services need. */
class AccountModule(private val manager: FlipboardManager) {
    private val accountHelper = AccountHelper(manager)

    fun getAccountHelper(): AccountHelper = accountHelper
}

/** Tells who the current user is; "0" until someone signs in. */
class AccountHelper(private val manager: FlipboardManager) {
    fun userId(): String = manager.sharedPreferences.getString("uid", null) ?: "0"
}
