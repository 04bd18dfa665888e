package flipboard.preference

import android.content.Context
import androidx.preference.CheckBoxPreference

/** A checkbox entry that reports a usage event naming its page when it is toggled. */
open class FLCheckBoxPreference(context: Context) : CheckBoxPreference(context) {
    /** The page id sent with the entry's usage event (null: no event). */
    var eventActionPage: String? = null

    override fun onClick() {
        super.onClick()
        submitActionPageEvent(eventActionPage)
    }
}
