/*
 * Hosts the Flipboard TV home, a vertical layout with a button that opens the local TV screen
 * above the view of a FlipboardTvPresenter. The presenter is created in onCreate. It is paused
 * before the activity pauses and resumed after the activity resumes.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import `in`.FlipboardTvPresenter

class FlipboardTvActivity : FlipboardActivity() {

    private lateinit var flipboardTvPresenter: FlipboardTvPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isContentViewFullscreen = false
        flipboardTvPresenter = FlipboardTvPresenter(this, true)
        // The local TV screen is reached from the top of the video home.
        setContentView(android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            addView(android.widget.Button(context).apply {
                setText(res.R.string.local_tv_title)
                setOnClickListener { FlipboardLocalTvActivity.launch(this@FlipboardTvActivity) }
            })
            addView(flipboardTvPresenter.view)
        })
    }

    override fun onPause() {
        flipboardTvPresenter.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resume is called with both arguments null.
        flipboardTvPresenter.onResume(null, null)
    }

    override fun getPageId(): String = "flipboard_tv_home"

    companion object {

        /**
         * Exposed as a static method for Java callers; starts the home with no extras.
         */
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, FlipboardTvActivity::class.java)
            context.startActivity(intent)
        }
    }

}
