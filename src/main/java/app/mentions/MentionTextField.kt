/*
 * Hosts a platform AppCompatEditText inside Compose and attaches a MentionTextWatcher that turns
 * typed mentions into chips. The factory builds the view once, wires the watcher to onValueChange
 * and onMentionUpdated, and keeps it in remembered state. The update block runs on each
 * recomposition, but only acts while reset is true. It then replaces the text with
 * getCurrentMentionString's text and clears the watcher's query state. If the new text is empty
 * and the field has focus, it also hides the keyboard and drops focus.
 */
package app.mentions

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import app.commentary.MentionsString

import app.typography.TextStyles

import coil.ImageLoader

import androidx.compose.ui.text.TextStyle

@Composable
fun TextFieldWithMentions(
  modifier: Modifier = Modifier,
  imageLoader: ImageLoader,
  reset: Boolean,
  hint: String? = null,
  maxLines: Int = 1,
  removeBackground: Boolean = true,
  textStyle: TextStyle = TextStyles.ParagraphStyles.button,

  getCurrentMentionString: () -> MentionsString,

  onValueChange: (String) -> MentionsString,
  onMentionUpdated: (String) -> Unit,
  update: ((AppCompatEditText) -> Unit)? = null
) {
  // The watcher passes this scope on when it builds chips, so that work is cancelled when this
  // composable leaves composition.
  val ctxScope = rememberCoroutineScope()
  // Kept in state so the update block can reach the watcher built in factory; it stays null until
  // factory has run.
  var mentionTextWatcher: MentionTextWatcher? by remember { mutableStateOf(null) }

  AndroidView(
    factory = { ctx ->
      AppCompatEditText(ctx).apply {
        setHint(hint)
        setMaxLines(maxLines)
        TextStyles.applyToTextView(this, textStyle)

        if (removeBackground) {
          background = null
        }

        // LinkMovementMethod lets the view deliver taps to clickable spans in its text.
        movementMethod = LinkMovementMethod.getInstance()

        val watcher = MentionTextWatcher(this, imageLoader, ctxScope, onValueChange, onMentionUpdated)

        addTextChangedListener(watcher)
        mentionTextWatcher = watcher

        // The caller's hook runs last, after the watcher is attached, so any text it sets passes
        // through the watcher.
        update?.invoke(this)
      }
    },
    modifier = modifier,
    update = { it ->
      if (reset) {
        it.clearComposingText()

        getCurrentMentionString.invoke().text.let { text ->
          it.setText(text)
          it.setSelection(it.length())
          // The watcher is reset after setText, whose text already holds its mentions, so what is
          // typed next starts a fresh query instead of appending to the old one.
          mentionTextWatcher?.setMentionQuery("")
          mentionTextWatcher?.setInMention(false)

          if (text.isEmpty() && it.isFocused) {
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
            it.clearFocus()
          }
        }
      }
    }
  )
}
