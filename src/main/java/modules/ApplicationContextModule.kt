package modules

import android.content.Context

/**
 * Provides the application context to the bindings that need one.
 */
object ApplicationContextModule {
    @JvmStatic
    fun provideContext(module: ApplicationModule): Context = module.context
}
