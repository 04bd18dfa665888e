package modules

import android.content.Context
import java.io.File

/** Downloads content (feeds, images, data files) into the app's cache folder. */
class ContentDownloader(context: Context) {
    val cacheDir: File = File(context.cacheDir, "content")
}
