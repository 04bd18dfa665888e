package util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.content.pm.PackageManager

/** Helpers on contexts, views and preferences that many screens share. */
object ContextUtils {

    /** Hides the soft keyboard shown for [view]'s window. */
    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Whether the app [packageName] is installed. */
    @JvmStatic
    fun isAppInstalled(packageManager: PackageManager, packageName: String): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
