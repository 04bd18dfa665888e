package app.cache

import android.app.Activity
import util.MainHandler

/** What every screen does when it comes to the front: the app is ready from then on. */
object ResumeHelper {
    fun resume(activity: Activity) {
        MainHandler.isReady = true
    }
}
