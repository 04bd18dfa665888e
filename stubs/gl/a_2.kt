// Stand-in for Hilt's application-context module (obfuscated here as gl.a_2), from the
// hilt-android AAR, which is not served. It is the project's own modules.ApplicationModule under
// the obfuscated name that BaseApplication uses.
package gl

import android.app.Application
import modules.ApplicationModule

/**
 * The module that carries the application into the component builder; BaseApplication creates
 * it with itself.
 */
class a_2(application: Application) : ApplicationModule(application)
