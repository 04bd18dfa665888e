package util

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes

/** Helpers on contexts, views and preferences that many screens share. */
object ContextUtils {
    /** Shows [text] in [view], or hides the view when the text is null or empty. */
    @JvmStatic
    fun setTextOrHide(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The string of [resId], or null for 0 (no resource). */
    @JvmStatic
    fun getString(context: Context, @StringRes resId: Int): String? = if (resId == 0) null else context.getString(resId)
}
