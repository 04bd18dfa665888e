package common

import android.content.Context
import flipboard.service.FlipboardManager
import platform.KeyValueStore
import settings.PersistentKeyValueStore

/**
 * The platform services of the help-and-support code, made on first use: its key-value store
 * (a database in the app's files).
 */
class SdkProvider private constructor(private val context: Context) {
    /** The store of the support code's settings (device id, configuration). */
    val keyValueStore: KeyValueStore by lazy { PersistentKeyValueStore(context) }

    companion object {
        @Volatile
        private var instance: SdkProvider? = null

        /** Sets up the provider with the application of [context] (done on first use otherwise). */
        @JvmStatic
        fun install(context: Context): SdkProvider = synchronized(this) {
            instance ?: SdkProvider(context.applicationContext).also { instance = it }
        }

        /** The provider, set up with the app's context when nothing installed it before. */
        @JvmStatic
        fun getInstance(): SdkProvider = instance ?: install(FlipboardManager.instance.context)
    }
}
