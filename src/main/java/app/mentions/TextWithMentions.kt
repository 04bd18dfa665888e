/*
 * Shows a MentionsString read-only in a platform AppCompatTextView, with each mention drawn as a
 * chip that can be tapped. highlightMentions builds the spanned text once, in the factory. It
 * places an image chip and a ClickableSpan over the same range, and the view's LinkMovementMethod
 * routes taps on that range to onMentionSelected.
 */
package app.mentions

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import model.Mention
import app.commentary.MentionsString

import app.typography.TextStyles

import coil.ImageLoader

import kotlinx.coroutines.CoroutineScope

import androidx.compose.ui.text.TextStyle

@Composable
fun TextWithMentions(
  modifier: Modifier,
  textStyle: TextStyle = TextStyles.ParagraphStyles.button,
  mentionsString: MentionsString,
  imageLoader: ImageLoader,
  onMentionSelected: (Mention) -> Unit
) {
  // Chip building receives this scope, so it is cancelled when the composable leaves composition.
  val ctxScope = rememberCoroutineScope()
  androidx.compose.ui.viewinterop.AndroidView(
    factory = { ctx ->
      AppCompatTextView(ctx).apply {
        gravity = Gravity.CENTER_VERTICAL
        movementMethod = LinkMovementMethod.getInstance()
        TextStyles.applyToAppCompatTextView(this, textStyle)
        // The text is set only here in factory, and the AndroidView has no update block.
        text = mentionsString.highlightMentions(ctxScope, ctx, imageLoader, onMentionSelected)
      }
    },
    modifier = modifier
  )
}

fun MentionsString.highlightMentions(
  ctxScope: CoroutineScope,
  context: Context,
  imageLoader: ImageLoader,
  mentionSelected: (Mention) -> Unit
): SpannableString {
  val fullText: String = text
  val spannableString = SpannableString(fullText)

  for (mention in mentions) {
    val mentionText = mention.text
    // Only the first case-insensitive occurrence of each mention is highlighted, and a mention not
    // found stays plain text.
    val start = fullText.indexOf(mentionText, 0, true)

    if (start >= 0) {
      val mentionChip = MentionChipUtil.createMentionChip(context, mention, ctxScope, imageLoader)

      spannableString.setSpan(
        ImageSpan(mentionChip),
        start,
        start + mentionText.length,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
      )

      // Covers the same range as the chip, so a tap on the chip reports this mention.
      spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
          mentionSelected.invoke(mention)
        }
      }, start, start + mentionText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
  }

  return spannableString
}
