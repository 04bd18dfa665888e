/*
 * Checks that MentionsString turns known mentions in text into chips that report taps. It also
 * checks that MentionTextWatcher turns typed @ text into queries and drops mentions that are no
 * longer in the text.
 */
package app.mentions

import flipboard.app.AppRunner
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.ContextThemeWrapper
import android.widget.EditText
import android.widget.TextView
import app.commentary.MentionsString
import coil.ImageLoader
import com.google.android.material.chip.ChipDrawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import model.Mention
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(AppRunner::class)
class MentionsTest {
    /**
     * A Material theme, which ChipDrawable needs.
     */
    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(),
        com.google.android.material.R.style.Theme_MaterialComponents_Light
    )
    private val imageLoader = ImageLoader.Builder(context).build()
    /**
     * Unconfined runs launched work at once in the caller, so chips and queries are ready when
     * checked.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val ann = Mention(displayName = "Ann Lee", username = "ann", userId = "7")

    @Test
    fun mentionsBecomeClickableChips() {
        val picked = mutableListOf<Mention>()
        val text = MentionsString("Thanks @Ann Lee!", mutableListOf(ann))
            .highlightMentions(scope, context, imageLoader) { picked += it }

        val chip = text.getSpans(0, text.length, ImageSpan::class.java).single()
        assertEquals(7, text.getSpanStart(chip))
        // "Thanks " is 7 characters and the 8-character mention text with its @ follows, so the
        // chip spans 7 to 15 and leaves the final "!" outside.
        assertEquals(15, text.getSpanEnd(chip))
        val drawable = chip.drawable as ChipDrawable
        assertEquals("Ann Lee", drawable.text.toString())
        // Without an avatar URL the chip shows the generated letter avatar.
        assertNotNull(drawable.chipIcon)

        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(TextView(context))
        // Clicking the span hands the mention to the callback.
        assertEquals(listOf(ann), picked)
    }

    @Test
    fun typingAtStartsAQueryAndDroppedMentionsAreForgotten() {
        val entry = MentionsString("", mutableListOf(ann))
        val queries = mutableListOf<String>()
        val field = EditText(context)
        // The first lambda stores each new text in the draft; the second collects queries.
        field.addTextChangedListener(
            MentionTextWatcher(field, imageLoader, scope, { entry.apply { this.text = it } }, { queries += it })
        )

        field.append("hi @a")
        // "hi @a" and then "n": the last query holds everything typed after the @, with the @.
        field.append("n")
        // Runs work posted to the main thread before checking.
        ShadowLooper.idleMainLooper()

        assertEquals("@an", queries.last())
        // "@Ann Lee" is not in the text, so the mention is dropped from the draft.
        assertEquals(emptyList<Mention>(), entry.mentions)
    }
}
