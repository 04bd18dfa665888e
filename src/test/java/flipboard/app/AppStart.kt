package flipboard.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the app as Android does, from the manifest (application,
 * providers, then the launcher activity), follows the screens it hands on to, prints what it
 * reached with its view tree, and writes a PNG of the last screen (path: -Dscreen.png=...). The
 * app talks to the API server's stand-in (stubs/server), started here on a free local port.
 * Not a test (surefire's patterns leave it out); run it with -Dtest=AppStart.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        // The API server's stand-in, on this machine; the app's base-URL setting points at it.
        val server = server.ApiServer.start()
        server.pointAppAt(app)
        println("API server: ${server.baseUrl}")
        // -Dfirst.launch.done=true starts as a returning user would (the first launch already ended).
        if (System.getProperty("first.launch.done") == "true") flipboard.service.FlipboardManager.instance.endFirstLaunch()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        if (launch == null) {
            println("The manifest declares no launcher activity.")
            return
        }
        var intent: android.content.Intent? = launch
        var activity: Activity? = null
        for (step in 0 until 5) {
            val next = intent ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("Started: ${type.name}${if (activity.isFinishing) " (finished)" else ""}")
            intent = shadowOf(activity).nextStartedActivity
        }
        val shown = activity ?: return
        val root = shown.window.decorView
        println("Reached: ${shown.javaClass.name}")
        printTree(root, "")
        val file = File(System.getProperty("screen.png", "target/start-screen.png")).absoluteFile
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
    }

    private fun printTree(view: View, indent: String) {
        val id = if (view.id > 0) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
}
