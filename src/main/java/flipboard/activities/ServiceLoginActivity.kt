package flipboard.activities

import android.os.Bundle
import android.widget.Toast

/**
 * Signs in to another service (the intent's "service" extra) for its feeds. Sign-in with other
 * services is not part of the app, so it says so and returns "cancelled".
 */
class ServiceLoginActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val service = intent.getStringExtra("service") ?: ""
        Toast.makeText(this, "Signing in to $service is not available", Toast.LENGTH_LONG).show()
        setResult(RESULT_CANCELED)
        finish()
    }
}
