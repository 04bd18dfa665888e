/*
 * Renders CommentaryThreadList with two comments in a ComponentActivity and checks through the
 * Compose semantics tree that both author names appear. texts collects the Text semantics of a
 * node, then recurses into its children depth-first. The assertion therefore sees every text on
 * screen however deeply it is nested.
 */
package commentary

import flipboard.app.AppRunner
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.commentary.Commentary
import coil.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util2.AvatarPalette

@RunWith(AppRunner::class)
class CommentViewsTest {
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    @Test
    fun threadShowsEachCommentWithItsAuthor() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val comments = listOf(
            Commentary(id = "1", type = "comment", text = "First!", authorDisplayName = "Ann Lee", userId = "7"),
            Commentary(id = "2", type = "comment", text = "Nice read", authorDisplayName = "Bo Chen", userId = "8")
        )
        activity.setContent {
            // Every callback is a no-op and the overflow menu is empty. isOwnComment is true only
            // for userId 7, so just the first comment renders as the user's own.
            CommentaryThreadList(
                commentReplyState = ReplyTarget.NoReplyTarget,
                comments = comments,
                commentaryId = null,
                generateOverflowOptions = { _, _, _ -> emptyList() },
                imageLoader = ImageLoader.Builder(activity).build(),
                coroutineScope = CoroutineScope(Dispatchers.Unconfined),
                defaultAvatar = AvatarPalette.avatarFactory,
                isOwnComment = { it.userId == "7" },
                onDeleteSelected = {},
                onReplySelected = {},
                onLinkSelected = {}
            )
        }
        // Idling the main looper lets composition and layout run before the semantics tree is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The content view's first child holds the Compose root, which ViewRootForTest exposes
        // with its semantics owner. The unmerged tree keeps each Text as its own node.
        val root = (content.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
        val shown = texts(root)
        // containsAll ignores order and any extra texts. The full list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(listOf("Ann Lee", "Bo Chen")))
    }
}
