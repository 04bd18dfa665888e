package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/** A text view for text that does not change while shown (labels, descriptions). */
open class FLStaticTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /** Shows [text], drawn with the rules of its [language] (a tag such as "ja"; null for the device's). */
    fun setTextWithLanguage(text: CharSequence?, language: String?) {
        textLocale = if (language.isNullOrBlank()) Locale.getDefault() else Locale.forLanguageTag(language)
        this.text = text
    }
}
