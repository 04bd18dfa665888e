package modules

import android.app.Application

/**
 * Provides the application to the activity component's view-model factories; the activity
 * component reads it from the application module, as it keeps no activity of its own.
 */
object ActivityContextModule {
    @JvmStatic
    fun provideActivityContext(module: ApplicationModule): Application = module.application
}
