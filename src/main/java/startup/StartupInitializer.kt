package startup

import android.content.Context
import util.MainHandler

/** The first start-up step: reads what views need before any screen exists. */
object StartupInitializer {
    @JvmStatic
    fun init(context: Context) {
        MainHandler.displayMetrics = context.resources.displayMetrics
    }
}
