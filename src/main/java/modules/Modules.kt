/*
 * Holds one app-wide Managers that keeps the application context and makes the ContentDownloader
 * on first request.
 */
package modules

import android.content.Context

/** The app-wide managers, set up at start. */
object Modules {
    @JvmField
    val managers = Managers()
}

class Managers {
    private var context: Context? = null
    private var downloader: ContentDownloader? = null

    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Throws until setContext has run; after that, the downloader is made once and reused.
     */
    fun getContentDownloader(): ContentDownloader = downloader
        ?: ContentDownloader(context ?: throw IllegalStateException("Managers.setContext not called")).also { downloader = it }
}
