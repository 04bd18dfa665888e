package flip.urlpicker

// Small helpers for driving Compose screens under Robolectric without the Compose test library:
// wait for the main thread, read the semantics tree (after a layout pass) and click or type.

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Lets the main thread (and the background work it waits for) run until [done] holds (at most
 * 30 s, for a loaded machine), or for a short while when nothing is awaited.
 */
fun settle(done: (() -> Boolean)? = null) {
    val end = System.currentTimeMillis() + if (done == null) 0 else 30_000
    var turns = 0
    while (turns++ < 10 || System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done?.invoke() == true) return
        Thread.sleep(10)
    }
}

/**
 * The Compose semantics nodes under [view] (merged, as a user sees them), after a layout pass:
 * Compose lays out changed content when it draws, which the test host does not do.
 */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
fun composeNodes(view: View): List<SemanticsNode> {
    val out = ArrayList<SemanticsNode>()
    fun walk(v: View) {
        if (v is ViewRootForTest) {
            v.measureAndLayoutForTest()
            shadowOf(Looper.getMainLooper()).idle()
            out += v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(view)
    return out
}

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
        config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it) } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

fun List<SemanticsNode>.withText(text: String) = first { node -> text in node.texts() }

fun SemanticsNode.click() {
    config[SemanticsActions.OnClick].action!!.invoke()
}

fun SemanticsNode.typeText(text: String) {
    config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
}
