package flipboard.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.compose.ui.platform.AndroidUiDispatcher
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.ApiServer

/** The device is online: its active network reaches the internet. */
fun goOnline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** Runs the main looper until [condition] holds (at most 30 s, for a loaded machine), for work that comes back from other threads. */
fun runUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Taps the entry titled [title] of the menu that is open. */
fun tapMenu(title: String) {
    runUntil { true }
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    val list = popup as? ListView ?: popup.findViewById(android.R.id.list)
    val entry = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }.indexOf(title)
    list.performItemClick(list.getChildAt(entry), entry, entry.toLong())
}

/**
 * Starting an activity that no installed app declares throws ActivityNotFoundException, as on a
 * device: the app's own are those of its manifest; the device's own apps take a web link, a share,
 * the share chooser and a permission request.
 */
fun checkDeclaredActivities() {
    val app = RuntimeEnvironment.getApplication()
    val permissions = app.packageManager.buildRequestPermissionsIntent(arrayOf(""))
    mapOf(
        IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http"); addDataScheme("https") } to "com.android.browser",
        IntentFilter(Intent.ACTION_SEND, "*/*") to "com.android.messaging",
        IntentFilter(Intent.ACTION_CHOOSER) to "android",
        IntentFilter(permissions.action) to (permissions.`package` ?: "android")
    ).forEach { (filter, owner) ->
        val activity = ComponentName(owner, "$owner.DeviceActivity")
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        shadowOf(app.packageManager).addActivityIfNotPresent(activity)
        shadowOf(app.packageManager).addIntentFilterForActivity(activity, filter)
    }
    shadowOf(app).checkActivities(true)
}

/** [view] and all the views below it. */
fun descendants(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descendants(group.getChildAt(it)) } } ?: emptyList())

/**
 * Robolectric empties the main looper after each test, but Compose's main-thread dispatcher lives
 * on: when the message it had posted there is lost, it still counts it as posted and never posts
 * again, so no state change is applied nor recomposed from then on. Posts its callback anew.
 */
fun resumeComposeDispatch() {
    val type = AndroidUiDispatcher::class.java
    val main = type.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
    if (!main.isInitialized()) return
    val dispatcher = (main.value as CoroutineContext)[ContinuationInterceptor] as AndroidUiDispatcher
    fun field(name: String) = type.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher)
    val callback = field("dispatchCallback")
    if (field("scheduledTrampolineDispatch") == true) (field("handler") as Handler).post(callback as Runnable)
    if (field("scheduledFrameDispatch") == true) dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
}

/** The API server's stand-in around each test: the device online and the app pointed at it before, stopped after. */
class ApiServerRule : org.junit.rules.ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        goOnline()
        server = ApiServer.start().also { it.pointAppAt() }
    }

    override fun after() = server.stop()
}

/** The stand-in [server] (an ApiServer or a ChatServer) answers a request [held] picks only once the returned latch opens (a slow answer). */
fun holdRequests(server: Any, held: (HttpExchange) -> Boolean): CountDownLatch {
    val release = CountDownLatch(1)
    val http = server.javaClass.getDeclaredField("http").apply { isAccessible = true }.get(server) as HttpServer
    val handle = server.javaClass.getDeclaredMethod("handle", HttpExchange::class.java).apply { isAccessible = true }
    http.removeContext("/")
    http.createContext("/") { exchange ->
        if (held(exchange)) release.await()
        handle.invoke(server, exchange)
    }
    return release
}

/** The first launch's topic picker: taps its first three topics and continue (the first run then follows them); the picker and the picked titles. */
fun pickThreeTopics(): Pair<flipboard.activities.TopicPickerActivity, List<String>> {
    val picker = org.robolectric.Robolectric.buildActivity(flipboard.activities.TopicPickerActivity::class.java).setup().get()
    fun topics() = descendants(picker.window.decorView).filterIsInstance<flipboard.gui.TopicTagView>().filter { it.isShown }
    runUntil { topics().size >= 3 }
    val picked = topics().take(3).onEach { it.performClick() }.map { it.text.toString() }
    picker.findViewById<View>(res.Id.topic_picker_continue_button).performClick()
    runUntil { picker.isFinishing }
    return picker to picked
}

/** The titles of the pages a newly opened home screen shows. */
fun homeTitles(): List<String> {
    val home = org.robolectric.Robolectric.buildActivity(flipboard.gui.board.HomeCarouselActivity::class.java).setup().get()
    val pages = home.findViewById<androidx.viewpager.widget.ViewPager>(res.Id.home_carousel_pager).adapter
    return (0 until (pages?.count ?: 0)).map { pages!!.getPageTitle(it).toString() }.also { home.finish() }
}
