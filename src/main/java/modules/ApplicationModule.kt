package modules

import android.app.Application
import android.content.Context

/**
 * The application component's one required input: it carries the application's context.
 * BaseApplication passes its obfuscated subclass gl.a_2.
 */
open class ApplicationModule(val context: Context) {
    /** The application itself, found from [context]. */
    val application: Application
        get() = context as? Application ?: context.applicationContext as Application
}
