package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

/**
 * Shows one screen made of a fragment, chosen by its type ([FRAGMENT_SETTINGS]: the settings) or
 * named by class ([EXTRA_FRAGMENT]), under the title it was started with. It opens the screens
 * that settings entries name (`Preference.fragment`) in its place, Back returning to the one
 * before.
 */
class GenericFragmentActivity : FlipboardActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private var startTitle: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        startTitle = intent.getStringExtra(EXTRA_TITLE) ?: title
        title = startTitle
        supportFragmentManager.addOnBackStackChangedListener { updateTitle() }
        if (savedInstanceState != null) {
            updateTitle()
            return
        }

        val fragmentName = intent.getStringExtra(EXTRA_FRAGMENT) ?: fragmentOfType(intent.getIntExtra(EXTRA_TYPE, -1))
        if (fragmentName == null) {
            Log.w(TAG, "no screen of type ${intent.getIntExtra(EXTRA_TYPE, -1)}")
            finish()
            return
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName)
        fragment.arguments = Bundle().apply { putInt(EXTRA_ARGUMENT, intent.getIntExtra(EXTRA_ARGUMENT, 0)) }
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    }

    override fun getPageId(): String = intent.getStringExtra(EXTRA_NAV_FROM) ?: "settings"

    /** Opens the screen [preference] names in place of the current one (Back returns). */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, preference: Preference): Boolean {
        val fragmentName = preference.fragment ?: return false
        val fragment: Fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName)
        fragment.arguments = preference.extras
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(preference.title?.toString())
            .commit()
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /** The title of the screen on top: the entry that opened it, or the title started with. */
    private fun updateTitle() {
        val count = supportFragmentManager.backStackEntryCount
        title = if (count > 0) supportFragmentManager.getBackStackEntryAt(count - 1).name else startTitle
    }

    companion object {
        private const val TAG = "GenericFragmentActivity"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_TYPE = "extra_fragment_type"
        const val EXTRA_FRAGMENT = "extra_fragment_class"
        const val EXTRA_NAV_FROM = "extra_nav_from"
        const val EXTRA_ARGUMENT = "extra_argument"

        /** The settings (settings2.SettingsFragment). */
        const val FRAGMENT_SETTINGS = 2

        /** The app's last requests (settings2.RequestLogsFragment), from the internal tools. */
        const val FRAGMENT_REQUEST_LOGS = 3

        /** The fragment class of each screen type. */
        private fun fragmentOfType(type: Int): String? = when (type) {
            FRAGMENT_SETTINGS -> "settings2.SettingsFragment"
            FRAGMENT_REQUEST_LOGS -> "settings2.RequestLogsFragment"
            else -> null
        }

        /**
         * Opens the screen of [fragmentType] under [title]; [navFrom] names the screen that opened
         * it and [argument] is handed to the screen's fragment (as [EXTRA_ARGUMENT]).
         */
        @JvmStatic
        @JvmOverloads
        fun newIntent(context: Context, title: String?, fragmentType: Int, navFrom: String?, argument: Int = 0): Intent =
            Intent(context, GenericFragmentActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TYPE, fragmentType)
                .putExtra(EXTRA_NAV_FROM, navFrom)
                .putExtra(EXTRA_ARGUMENT, argument)

        /** Opens the fragment [fragmentClass] (a settings screen) on its own under [title]. */
        @JvmStatic
        fun newIntent(context: Context, title: String?, fragmentClass: Class<out Fragment>): Intent =
            Intent(context, GenericFragmentActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_FRAGMENT, fragmentClass.name)
    }
}
