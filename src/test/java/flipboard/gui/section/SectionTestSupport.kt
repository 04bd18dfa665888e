package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import org.robolectric.RuntimeEnvironment

/** Starts the app's core state the way CoreInitializer does, for tests of the section code. */
fun startManager(): FlipboardManager {
    val app = RuntimeEnvironment.getApplication()
    return FlipboardManager.instance
}

/** A post with an id, a title and a link. */
fun post(id: String): FeedItem = FeedItem("post").apply {
    this.id = id
    title = "Story $id"
    sourceURL = "https://news.example/$id"
}
