package flipboard.activities

import android.content.Intent
import android.os.Bundle
import res.R

/**
 * Shares a web address (the intent's text) through the app the user picks, then closes. Needs
 * registering in the manifest.
 */
class ShareActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (savedInstanceState == null && text != null) {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(send, getString(R.string.share_sheet_title)))
        }
        finish()
    }
}
