package flipboard.gui

import android.content.Context
import flipboard.model.ConfigService
import res.R
import util.FormatUtils

/** The texts of a share's outcome. */
object ShareMessages {
    /** Says that sharing to [service] failed. */
    @JvmStatic
    fun failureMessage(context: Context, service: ConfigService): String =
        FormatUtils.format(context.getString(R.string.share_failed_format), service.name)
}
