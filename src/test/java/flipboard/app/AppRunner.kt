package flipboard.app

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric, starting the app as Android does: the manifest's content providers (the core
 * start-up, CoreInitializer) are installed before Application.onCreate, and each test starts as a
 * new process would, with the core not yet initialized. Starting an activity that the manifest
 * doesn't declare fails, as on a device. Compose's main-thread dispatcher, which
 * outlives a test, is made to post again the work it had queued when the looper was emptied.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        bootstrappedMethod.declaringClass.classLoader.loadClass("flipboard.app.CoreInitializer")
            .getMethod("setInitialized", Boolean::class.javaPrimitiveType).invoke(null, false)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        val hostSupport = bootstrappedMethod.declaringClass.classLoader.loadClass("flipboard.app.HostSupportKt")
        hostSupport.getMethod("resumeComposeDispatch").invoke(null)
        hostSupport.getMethod("checkDeclaredActivities").invoke(null)
    }
}
