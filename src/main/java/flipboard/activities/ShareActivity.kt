package flipboard.activities

import android.content.Intent
import android.os.Bundle

/**
 * Shares a link (the intent's [Intent.EXTRA_TEXT], with its [Intent.EXTRA_SUBJECT]) through the
 * apps the reader picks, then closes.
 */
open class ShareActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (text != null) {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
                intent.getStringExtra(Intent.EXTRA_SUBJECT)?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            }
            startActivity(Intent.createChooser(send, null))
        }
        finish()
    }
}
