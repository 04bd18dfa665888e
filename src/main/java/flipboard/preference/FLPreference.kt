package flipboard.preference

import android.content.Context
import androidx.preference.Preference

/** A settings entry that reports a usage event naming its page when it is tapped. */
open class FLPreference(context: Context) : Preference(context) {
    private var eventActionPage: String? = null

    /** The page id sent with the entry's usage event (none: no event). */
    fun setEventActionPage(page: String?) {
        eventActionPage = page
    }

    override fun onClick() {
        submitActionPageEvent(eventActionPage)
        super.onClick()
    }
}
