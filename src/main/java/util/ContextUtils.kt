package util

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import android.view.inputmethod.InputMethodManager
import android.content.pm.PackageManager

/** Helpers on contexts, views and preferences that many screens share. */
object ContextUtils {
    /** Shows [text] in [view], or hides the view when the text is null or empty. */
    @JvmStatic
    fun setTextOrHide(view: TextView, text: CharSequence?) = view.setTextOrGone(text)

    /** The string of [resId], or null for 0 (no resource). */
    @JvmStatic
    fun getString(context: Context, @StringRes resId: Int): String? = if (resId == 0) null else context.getString(resId)

    /** A colour from a colour resource, or from the theme when [resId] is a colour attribute. */
    @JvmStatic
    fun resolveColor(context: Context, resId: Int): Int = context.getAttrColor(resId)

    /** Closes the soft keyboard that [view]'s window shows. */
    @JvmStatic
    fun hideKeyboard(view: android.view.View) {
        val imm = view.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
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

    /** The colour of the colour resource [colorResId]. */
    @JvmStatic
    fun getColor(context: Context, colorResId: Int): Int = ContextCompat.getColor(context, colorResId)

    /** The text stored under [key] in [prefs], or null. */
    @JvmStatic
    fun readString(prefs: android.content.SharedPreferences, key: String): String? = prefs.getString(key, null)

    /** The colour that theme attribute [attr] has in [context]'s theme; 0 when the theme lacks it. */
    @JvmStatic
    fun getAttrColor(context: android.content.Context, attr: Int): Int {
        val value = android.util.TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) androidx.core.content.ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** [observable] with its results delivered on the main thread. */
    @JvmStatic
    fun <T : Any> observeOnMain(observable: io.reactivex.rxjava3.core.Observable<T>): wn.m_2<T> =
        wn.m_2(observable.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()))
}

/** The same as [setTextOrGone]. */
fun TextView.setTextOrHide(text: CharSequence?) = setTextOrGone(text)
