package app.cache

import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import flipboard.activities.FlipboardActivity
import flipboard.util.LoginLauncher

/** Confirming the "sign in needed" prompt opens the sign-in screen. */
internal class LoginRequiredCallback(private val activity: FlipboardActivity) : DialogCallback() {
    override fun onPositive(dialog: DialogFragment) {
        LoginLauncher.launchFlipboardLogin(activity, "login_required")
    }
}
