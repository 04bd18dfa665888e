package flipboard.service

import android.content.Context
import flipboard.gui.Toaster
import util.observeOnMain
import util.subscribeOnIo

/** Changes settings of the user's own account that others see, such as whether it is private. */
object SocialCardTracker {
    /**
     * Makes the user's own account private ([isChecked] true) or public on the server. Asking for
     * the state the account already has does nothing (so flipping a switch back after a failure
     * sends no second request). While the request runs the caller's controls are locked
     * ([beforeStateChange]); on success the stored account follows; on failure the controls are
     * unlocked ([restoreAfterError]) and the switch is put back ([restoreOnRevert]).
     */
    fun setPrivateAccount(
        context: Context,
        isChecked: Boolean,
        beforeStateChange: () -> Unit,
        restoreAfterError: () -> Unit,
        restoreOnRevert: () -> Unit
    ) {
        val manager = FlipboardManager.instance
        val account = manager.user.getAccount("flipboard") ?: return
        if (account.userService.privateAccount == isChecked) return
        beforeStateChange()
        manager.flapClient.client.updateAccountPrivacy(isChecked)
            .subscribeOnIo()
            .observeOnMain()
            .subscribe({ result ->
                if (result.success) {
                    account.userService.privateAccount = isChecked
                    manager.user.saveChanges()
                    restoreAfterError()
                } else {
                    onFailure(context, restoreAfterError, restoreOnRevert)
                }
            }, {
                onFailure(context, restoreAfterError, restoreOnRevert)
            })
    }

    private fun onFailure(context: Context, restoreAfterError: () -> Unit, restoreOnRevert: () -> Unit) {
        restoreAfterError()
        restoreOnRevert()
        Toaster.showError(context, context.getString(ql.StringResources.error_save_failed))
    }

    /**
     * Asks whether to turn the social card tracker on ([isChecked]) or off. While asking, the
     * caller's control is locked ([beforeStateChange]); a yes saves the choice in
     * [FlipboardSettings.isEnabled] and unlocks it ([restoreAfterError]); a no or cancel unlocks it
     * and puts the switch back ([restoreOnRevert]).
     */
    fun showOptionsDialog(
        context: Context,
        isChecked: Boolean,
        beforeStateChange: () -> Unit,
        restoreAfterError: () -> Unit,
        restoreOnRevert: () -> Unit
    ) {
        beforeStateChange()
        var confirmed = false
        com.google.android.material.dialog.MaterialAlertDialogBuilder(context)
            .setMessage(if (isChecked) res.StringResources.social_card_tracker_on else res.StringResources.social_card_tracker_off)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                confirmed = true
                FlipboardManager.instance.settings.isEnabled = isChecked
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener {
                restoreAfterError()
                if (!confirmed) restoreOnRevert()
            }
            .show()
    }
}
