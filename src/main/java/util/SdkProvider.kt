package util

import android.content.Context
import app.platform.Platform
import core.SdkCore

/** Where the app's support chat set-up ([SdkCore]) is found once the app [install]ed it. */
object SdkProvider {
    @Volatile
    private var core: SdkCore? = null

    /** Makes [core] the chat of the app. */
    @JvmStatic
    fun install(core: SdkCore) {
        this.core = core
    }

    @JvmStatic
    fun getCore(): SdkCore = core ?: throw IllegalStateException("the support chat is not set up")

    @JvmStatic
    fun getPlatform(): Platform = getCore().platform

    @JvmStatic
    fun getContext(): Context = getCore().context
}
