/*
 * Watches edits in an EditText, tracks the '@' query being typed and redraws mention chips after
 * each change. onTextChanged starts a query when inserted text holds '@', extends it while typing
 * stays inside it, and reports it through onMentionUpdated. afterTextChanged sends the whole text
 * to onValueChange and removes the spans that beforeTextChanged marked. It then sets a chip over
 * each occurrence of every known mention, plus a name chip over the current query.
 */
package app.mentions

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.widget.EditText

import model.Mention
import app.commentary.MentionsString
import app.util.safeSubstring

import coil.ImageLoader

import kotlinx.coroutines.CoroutineScope

internal class MentionTextWatcher(
  private val editText: EditText,
  private val imageLoader: ImageLoader,
  private val ctxScope: CoroutineScope,
  private val onValueChange: (String) -> MentionsString,
  private val onMentionUpdated: (String) -> Unit
) : TextWatcher {
  /**
   * Filled by beforeTextChanged and emptied in afterTextChanged, so it only holds spans from the
   * edit in progress.
   */
  private val pendingSpans = mutableListOf<ImageSpan>()
  private var inMention = false
  private var mentionQuery = ""

  /**
   * The chip over the query in progress, kept so the old one can be removed before a new one is
   * set.
   */
  private var currentSpan: ImageSpan? = null

  override fun afterTextChanged(editable: Editable?) {
    val k = onValueChange.invoke(editable.toString())

    // Drop the spans collected in beforeTextChanged; the chips are applied again below
    pendingSpans.forEach { span -> editable?.removeSpan(span) }
    pendingSpans.clear()

    // Mentions whose text no longer occurs in the editable
    val done = mutableSetOf<Mention>()
    for (mention in k.mentions) {
      if (editable != null) {
        var found = false
        var start = 0
        val mentionText = mention.text
        do {
          // The search ignores case, and start++ moves one character past each hit, so every
          // occurrence gets its own chip: "@Ann" in "hi @ann and @ANN" is chipped at 3 and 12.
          start = editable.indexOf(mentionText, start, true)

          if (start >= 0) {
            val chip = MentionChipUtil.createMentionChip(editText.context, mention, ctxScope, imageLoader)
            editable.setSpan(ImageSpan(chip), start, start + mentionText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            start++
            found = true
          } else {
            start = -1

            if (!found) {
              done.add(mention)
            }
          }
        } while (start >= 0)
      }
    }
    // Mentions with no occurrence left are removed from the list inside the MentionsString
    // returned by onValueChange.
    k.mentions.removeAll(done)

    // Add current mention
    val mq = mentionQuery
    // A query of only "@" (length 1) gets no chip, and only the query's first case-insensitive
    // occurrence is covered.
    if (k.isMentioning && mq.length > 1 && editable != null) {
      val range = editable.indexOf(mq, 0, true)
      if (range >= 0) {
        if (currentSpan != null) editable.removeSpan(currentSpan)

        currentSpan = ImageSpan(MentionChipUtil.createChipForName(editText.context, safeSubstring(mq, 1)))

        editable.setSpan(currentSpan!!, range, range + mq.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
      } else {
        editable.removeSpan(currentSpan)
      }
    }
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    // A positive count means characters are replaced or deleted, so only spans overlapping [start,
    // start + count) are marked.
    if (count > 0) {
      val startPosition = start
      val endPosition = start + count

      val editableText = editText.editableText
      if (editableText != null) {
        val spans = editableText.getSpans(start, endPosition, ImageSpan::class.java)
        for (span in spans) {
          val spanStart = editableText.getSpanStart(span)
          val spanEnd = editableText.getSpanEnd(span)

          if (spanStart < endPosition && spanEnd > startPosition) {
            pendingSpans.add(span)
          }
        }
      }
    } else {
      // Nothing is replaced: collect the spans from the insertion point onwards
      val editableText = editText.editableText
      if (editableText != null) {
        val spans = editableText.getSpans(start, editableText.length, ImageSpan::class.java)
        for (span in spans) {
          // These spans are marked so that afterTextChanged removes them before the chips are set
          // again.
          if (editableText.getSpanStart(span) >= start) {
            pendingSpans.add(span)
          }
        }
      }
    }
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    val endPosition = start + count

    val editableText = editText.editableText
    if (editableText != null) {
      // The characters just inserted, for example "e" after a single key press.
      val crtText = editableText.subSequence(start, endPosition).toString()
      if (inMention && mentionQuery.contains('@')) {
        val i = editableText.indexOf(mentionQuery, 0, true)

        if (i >= 0) {
          val endIndex = i + mentionQuery.length
          // Text is appended only when the edit falls after the query's '@' and no later than its
          // end. With "@al" at 4, endIndex is 7: typing at 7 gives "@ale", while typing at 4
          // leaves the query unchanged.
          if (i + 1 <= start && start <= endIndex) {
            mentionQuery += crtText
          }
        } else {
          // The query no longer appears in the text, so mention mode ends and an empty query is
          // reported.
          inMention = false
          mentionQuery = ""
        }

        onMentionUpdated.invoke(mentionQuery)
      } else {
        val atIndex = crtText.indexOf('@')
        if (atIndex != -1) {
          inMention = true
          // The query starts at the first '@' in the inserted text, so pasting "hi @bo" sets it to
          // "@bo".
          mentionQuery = crtText.substring(atIndex)

          onMentionUpdated.invoke(mentionQuery)
        }
      }
    }
  }

  fun setInMention(value: Boolean) {
    inMention = value
  }

  fun setMentionQuery(value: String) {
    mentionQuery = value
  }
}
