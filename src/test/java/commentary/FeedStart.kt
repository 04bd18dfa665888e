package commentary

import android.os.Looper
import flipboard.activities.SectionActivity
import flipboard.app.descendants
import flipboard.app.goOnline
import flipboard.app.runUntil
import flipboard.gui.section.ItemActionBar
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User2
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

// Where the comment and flip tests start: a signed-in user on a followed section's feed (from the
// API stand-in), at the action bar of one of its items.

/** Signs [email] up on the stand-in; returns the account's user id. */
fun signUp(email: String): String = FlipboardManager.instance.flapClient.api.loginWithEmail(email, "secret123", true).blockingFirst().userid

/** A form POST to the stand-in as user [uid] (another user's doing); returns the answer. */
fun ApiServer.post(uid: String, path: String, form: String): String = (URL("$baseUrl/v1/$path/$uid").openConnection() as HttpURLConnection).run {
    requestMethod = "POST"; doOutput = true
    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    outputStream.use { it.write(form.toByteArray()) }
    inputStream.bufferedReader().readText()
}

/** Signs [email] in as the app's user, opens the followed News section's feed and returns the action bar of [itemId]. */
fun openFeedItem(email: String, itemId: String): Pair<SectionActivity, ItemActionBar> {
    goOnline()
    val user = User2(signUp(email))
    FlipboardManager.instance.user = user
    user.addSection(Section(TocSection().apply { remoteid = "flipboard/topic%2Fnews"; title = "News" }))
    val app = RuntimeEnvironment.getApplication()
    val activity = Robolectric.buildActivity(SectionActivity::class.java, SectionActivity.createIntent(app, "flipboard/topic%2Fnews", "feed", null, null, false, null)).setup().get()
    val bar = { descendants(activity.window.decorView).filterIsInstance<ItemActionBar>().firstOrNull { it.item?.id == itemId } }
    runUntil { bar() != null }
    shadowOf(Looper.getMainLooper()).idle()
    return activity to bar()!!
}
