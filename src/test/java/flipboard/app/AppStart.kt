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
import server.ChatServer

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
        server.pointAppAt()
        println("API server: ${server.baseUrl}")
        // The support chat's server stand-in; the chat's base-URL and token settings point at it.
        println("Chat server: ${ChatServer.start().also { it.pointAppAt(app) }.baseUrl}")
        goOnline()
        // -Dfirst.launch.walk=true goes through the first launch as a user would.
        val walk = System.getProperty("first.launch.walk") == "true"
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
            if (walk) walkFirstLaunch(activity)
            intent = shadowOf(activity).nextStartedActivity
        }
        println("API requests: ${server.requests()}")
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

    /**
     * The user's taps of the first launch: CONTINUE on the cover; on the topic picker, once its
     * topics have come from the server, the first three topics and continue (the first run then
     * fetches the feeds and finishes the picker); on the table of contents, the first section.
     */
    private fun walkFirstLaunch(activity: Activity) {
        val root = activity.window.decorView
        when (activity) {
            is flipboard.activities.FirstLaunchCoverActivity -> tap(root.findViewById(res.Id.cover_continue_button))
            is flipboard.activities.TopicPickerActivity -> {
                runUntil { descendants(root).filterIsInstance<flipboard.gui.TopicTagView>().count { it.isShown } >= 3 }
                descendants(root).filterIsInstance<flipboard.gui.TopicTagView>().filter { it.isShown }.take(3).forEach { tap(it) }
                tap(root.findViewById(res.Id.topic_picker_continue_button))
                runUntil { activity.isFinishing }
            }
            // The table of contents: the first section's tile opens the carousel of feeds on it.
            is flipboard.home.TabletTocActivity -> {
                runUntil { descendants(root).count { it is android.widget.TextView && it.hasOnClickListeners() } > 0 }
                tap(descendants(root).first { it is android.widget.TextView && it.hasOnClickListeners() })
            }
            is flipboard.gui.board.HomeCarouselActivity -> runUntil { descendants(root).any { it is flipboard.gui.section.item.StoryTileView } }
        }
    }

    private fun tap(view: View) {
        println("Tap: ${view.javaClass.simpleName} \"${(view as? android.widget.TextView)?.text ?: view.tag}\"")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun printTree(view: View, indent: String) {
        val id = if (view.id > 0) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
}
