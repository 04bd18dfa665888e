package flipboard.gui

import android.content.Context
import flipboard.model.ConfigService
import res.R
import util.FormatUtils

/** The texts that name a service in the social actions' prompts and errors. */
object ServiceStrings {
    /** Asks to sign in to [service] to like. */
    @JvmStatic
    fun likeLoginMessage(context: Context, service: ConfigService): String =
        FormatUtils.format(context.getString(R.string.like_login_message_format), service.name)

    /** Asks to sign in to [service] to share. */
    @JvmStatic
    fun shareLoginMessage(context: Context, service: ConfigService): String =
        FormatUtils.format(context.getString(R.string.share_login_message_format), service.name)

    /** Says that a like (or unlike) on [service] failed. */
    @JvmStatic
    fun likeErrorMessage(context: Context, service: ConfigService, like: Boolean): String =
        FormatUtils.format(context.getString(if (like) R.string.like_error_format else R.string.unlike_error_format), service.name)
}
