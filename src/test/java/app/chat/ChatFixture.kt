/*
 * Sets up, per test, a freshly started ChatServer and the chat services aimed at it. These are a
 * Platform, a UiConfig whose images and image pattern all come from that server, and a Domain
 * holding it, plus a user with a server-issued token and an issue the server opened for that user.
 * Tests pass messages through wire, read stored rows with row, and call close to stop the server.
 */
package app.chat

import android.content.Context
import app.account.User
import app.config.AppConfig
import app.conversation.Conversation
import app.domain.Domain
import app.platform.Platform
import app.uiconfig.UiConfig
import org.robolectric.RuntimeEnvironment
import server.ChatServer

/** The chat's services pointed at a fresh chat server stand-in, a signed-in user and an issue. */
class ChatFixture(avatarRefreshInterval: Long = 3_600_000) {
    val context: Context = RuntimeEnvironment.getApplication()
    val server = ChatServer.start().also { it.pointAppAt(context) }
    val platform = Platform(context, "test-key", null)
    /**
     * The constructor's avatarRefreshInterval lands here; ImageDownloaderTest passes -1 to reach
     * its stale-entry case.
     */
    val uiConfig = UiConfig(
        context.getSharedPreferences("chat_ui_test", Context.MODE_PRIVATE), true,
        server.imageUrl("agent.png"), server.imageUrl("bot.png"), server.imageUrl("header.png"),
        server.baseUrl + "/images/{id}", avatarRefreshInterval, true, true
    )
    val domain = Domain("app-1", AppConfig(uiConfig))
    val user = User("u1", server.issueToken("u1"))
    val issue = Conversation(1, server.openIssue("u1"), null, "acid-1")

    /** [message] with this fixture's services. */
    fun <T : Message> wire(message: T): T = message.also { it.setDependencies(domain, platform) }

    /** The stored row of [message]: column name to value. */
    fun row(message: Message): Map<String, String?> =
        platform.database.readableDatabase.rawQuery("SELECT * FROM messages WHERE local_id = ?", arrayOf(message.localId.toString())).use { c ->
            check(c.moveToFirst())
            (0 until c.columnCount).associate { c.getColumnName(it) to c.getString(it) }
        }

    fun close() = server.stop()
}
