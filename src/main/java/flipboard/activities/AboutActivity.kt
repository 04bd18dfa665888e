package flipboard.activities

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.service.FlipboardManager
import res.StringResources
import util.dpToPx

/** The app's name, version and what it is. */
class AboutActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringResources.settings_about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val padding = dpToPx(24f)
        val manager = FlipboardManager.instance
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                setText(resource.StringResources.flipboard_app_title)
                textSize = 22f
            })
            addView(TextView(context).apply {
                text = "${getString(StringResources.settings_version_label)} ${manager.getVersionName()}, ${manager.getVersionCode()}"
            })
            addView(TextView(context).apply {
                setText(StringResources.about_text)
                setPadding(0, padding, 0, 0)
            })
        })
    }

    override fun getPageId(): String = "about"

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
