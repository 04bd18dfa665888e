package account

import android.content.Intent

/**
 * How the login screen ended: its [resultCode]; [isSuccess] when it ended with RESULT_OK;
 * [isSuccessful] when, besides, someone is signed in; [loggedIntoExistingAccount] when that is an
 * account the user already had.
 */
class LoginResult(
    val resultCode: Int,
    val isSuccess: Boolean,
    val isSuccessful: Boolean,
    val loggedIntoExistingAccount: Boolean,
    val data: Intent?
)
