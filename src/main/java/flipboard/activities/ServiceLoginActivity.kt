package flipboard.activities

import android.app.Activity
import android.os.Bundle
import flipboard.gui.Toaster
import flipboard.service.FlipboardManager
import res.R
import util.FormatUtils

/**
 * Signs the user in to a social service (the intent's "service"). The services' sign-in SDKs are
 * not part of this build, so it tells the user so and ends without a sign-in (RESULT_CANCELED).
 * Needs registering in the manifest.
 */
class ServiceLoginActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val service = FlipboardManager.instance.getConfigService(intent.getStringExtra("service"))
        Toaster.showError(this, FormatUtils.format(getString(R.string.service_login_unavailable_format), service.name))
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
