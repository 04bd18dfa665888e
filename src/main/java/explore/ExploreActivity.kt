package explore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.activities.FlipboardActivity

/** The explore screen: the content guide's sections as tabs (see [ExploreTabView]). */
class ExploreActivity : FlipboardActivity() {
    private lateinit var explore: ExploreTabView

    override fun getPageId(): String = "explore"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        explore = ExploreTabView(this, null, intent.getStringExtra(EXTRA_TAB))
        setContentView(explore.view)
        explore.openTab(intent.getStringExtra(EXTRA_TAB), intent.getStringExtra(EXTRA_NAV_FROM))
    }

    override fun onPause() {
        explore.onPause()
        super.onPause()
    }

    companion object {
        private const val EXTRA_TAB = "extra_tab"
        private const val EXTRA_NAV_FROM = "extra_nav_from"

        /** Opens explore on the tab [tab] (a section id; null for the first), reached from [navFrom]. */
        fun createIntent(context: Context, navFrom: String, tab: String? = null): Intent =
            Intent(context, ExploreActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom).putExtra(EXTRA_TAB, tab)
    }
}
