/*
 * Defines one Compose font family that pairs seven weights with values from a7.d_2, and a second
 * family that holds only ExtraBold and SemiBold. It then builds fixed TextStyle values in nested
 * groups, each pointing at one of the two families. The two apply functions carry a TextStyle over
 * to classic views. Each gets a typeface through getTypeface, then sets the size in sp, the line
 * height converted to pixels, the letter spacing in ems and a color. Only weight, size, line
 * height and letter spacing reach a view; the family choice and the font style do not.
 */
package app.typography

import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.TextStyle

object TextStyles {
    /**
     * Compose picks the entry whose weight matches the style's fontWeight. These seven
     * weight-to-value pairs are the same ones findTypeface uses, so a style on this family gets
     * the same entry for its weight in a composable and in a view.
     */
    private val textStyles = FontFamily(
        Font(
            a7.d_2.e,
            FontWeight.Normal
        ),
        Font(
            a7.d_2.b,
            FontWeight.Medium
        ),
        Font(
            a7.d_2.a,
            FontWeight.Bold
        ),
        Font(
            a7.d_2.c,
            FontWeight.Light
        ),
        Font(
            a7.d_2.d,
            FontWeight.ExtraBold
        ),
        Font(
            a7.d_2.f,
            FontWeight.SemiBold
        ),
        Font(
            a7.d_2.g,
            FontWeight.Black
        )
    )
    /**
     * Only headline1, headline5 and headline6 use this family, and each asks for one of its two
     * weights.
     */
    private val emphasizedTextStyles = FontFamily(
        Font(
            a7.d_2.h,
            FontWeight.ExtraBold
        ),
        Font(
            a7.d_2.i,
            FontWeight.SemiBold
        )
    )

    object ParagraphStyles {
        internal val subtitle1 = TextStyle(
            fontFamily = textStyles,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 16.sp
        )
        // Same size and line height as body1 but Normal weight, which selects a different entry of
        // textStyles.
        internal val subtitle2 = TextStyle(
            fontFamily = textStyles,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp
        )
        internal val body1 = TextStyle(
            fontFamily = textStyles,
            fontSize = 14.sp,
            fontWeight = FontWeight.Light,
            lineHeight = 20.sp
        )
        internal val body2 = TextStyle(
            fontFamily = textStyles,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 24.sp,
            letterSpacing = (-0.1).sp
        )
        // Holds the same values as body2 but is a separate object, so editing one leaves the other
        // unchanged.
        internal val button = TextStyle(
            fontFamily = textStyles,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 24.sp,
            letterSpacing = (-0.1).sp
        )
    }

    object HeadingStyles {
        /**
         * In Compose this style uses emphasizedTextStyles. When it is applied to a view,
         * findTypeface reads only the weight and returns the ExtraBold value of textStyles.
         */
        internal val headline1 = TextStyle(
            fontFamily = emphasizedTextStyles,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 20.sp,
            letterSpacing = (-0.3).sp
        )
        internal val headline2 = TextStyle(
            fontFamily = textStyles,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp,
            letterSpacing = (-0.3).sp
        )
        internal val headline3 = TextStyle(
            fontFamily = textStyles,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 24.sp,
            letterSpacing = (-0.3).sp
        )
        internal val headline4 = TextStyle(
            fontFamily = textStyles,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 28.sp,
            letterSpacing = (-0.3).sp
        )
        internal val headline5 = TextStyle(
            fontFamily = emphasizedTextStyles,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
            letterSpacing = (-0.3).sp
        )
        internal val headline6 = TextStyle(
            fontFamily = emphasizedTextStyles,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 28.sp,
            letterSpacing = (-0.3).sp
        )
    }

    object LabelStyles {
        internal val label = TextStyle(
            fontFamily = textStyles,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 24.sp,
            letterSpacing = (-0.1).sp
        )
        /**
         * This is the only style here with positive letter spacing. On a view, 0.4sp divided by
         * 13sp becomes about 0.031 em.
         */
        internal val overline = TextStyle(
            fontFamily = textStyles,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 18.sp,
            letterSpacing = 0.4.sp
        )
        internal val caption = TextStyle(
            fontFamily = textStyles,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 16.sp,
            letterSpacing = (-0.1).sp
        )
    }

    object SubtitleStyles {
        internal val subtitle = TextStyle(
            fontFamily = textStyles,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 16.sp
        )
    }

    object TitleStyles {
        internal val largeTitle = TextStyle(
            fontFamily = textStyles,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 24.sp
        )
        internal val mediumTitle = TextStyle(
            fontFamily = textStyles,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp
        )
        internal val smallTitle = TextStyle(
            fontFamily = textStyles,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp
        )

        /**
         * The italic setting takes effect only in Compose, because the apply functions never read
         * fontStyle.
         */
        internal val extraLargeTitle = TextStyle(
            fontFamily = textStyles,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 28.sp,
            fontStyle = FontStyle.Italic
        )
        internal val hugeTitle = TextStyle(
            fontFamily = textStyles,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 32.sp
        )
    }

    object CaptionStyles {
        internal val displayLarge = TextStyle(
            fontFamily = textStyles,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 28.sp
        )
        /**
         * Same values as TitleStyles.hugeTitle, yet a separate object, so a change to one is not
         * reflected in the other.
         */
        internal val displayExtra = TextStyle(
            fontFamily = textStyles,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 32.sp
        )
        internal val displayMedium = TextStyle(
            fontFamily = textStyles,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 32.sp
        )
    }

    /**
     * Despite its name, this takes an AppCompatEditText. A null typeface, returned when the weight
     * has no branch in findTypeface, leaves the view's current typeface in place. textColor goes
     * through ContextCompat.getColor, so it must be a color resource id, not a packed ARGB value.
     */
    fun applyToTextView(
        textView: AppCompatEditText,
        textStyle: TextStyle,
        textColor: Int = a7.a_2.m
    ) {
        val typeface: Typeface? = getTypeface(textStyle = textStyle, context = textView.context)
        if (typeface != null) {
            textView.typeface = typeface
        }
        // The raw sp number is passed with COMPLEX_UNIT_SP, so the system font scale applies to
        // it. For example, 16.sp becomes setTextSize(SP, 16f).
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.fontSize.value)
        // setLineHeight is only available on the platform view from API 28
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // applyDimension converts the sp value to pixels with the display metrics, and toInt
            // truncates the result. For example, 20sp at a scaled density of 2.625 gives 52.5,
            // which is set as 52 px.
            textView.setLineHeight(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    textStyle.lineHeight.value,
                    textView.resources.displayMetrics
                ).toInt()
            )
        }
        // Runs after setLineHeight. Letter spacing is in ems, so the style's sp value is divided by
        // the font size in sp; it leaves the line height as set.
        textView.letterSpacing = textStyle.letterSpacing.value / textStyle.fontSize.value
        // ContextCompat.getColor throws Resources.NotFoundException when textColor names no color
        // resource.
        textView.setTextColor(ContextCompat.getColor(textView.context, textColor))
    }

    /**
     * Follows the same steps as applyToTextView, except that setLineHeight runs without an SDK
     * version check.
     */
    fun applyToAppCompatTextView(
        appCompatTextView: AppCompatTextView,
        textStyle: TextStyle,
        textColor: Int = a7.a_2.m
    ) {
        val typeface: Typeface? = getTypeface(textStyle = textStyle, context = appCompatTextView.context)
        if (typeface != null) {
            appCompatTextView.typeface = typeface
        }
        appCompatTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.fontSize.value)
        // For example, headline3's 24sp line at a scaled density of 3 becomes 72 px.
        appCompatTextView.setLineHeight(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textStyle.lineHeight.value,
                appCompatTextView.resources.displayMetrics
            ).toInt()
        )
        // As above, this follows setLineHeight and leaves the line height as set.
        appCompatTextView.letterSpacing = textStyle.letterSpacing.value / textStyle.fontSize.value
        appCompatTextView.setTextColor(ContextCompat.getColor(appCompatTextView.context, textColor))
    }

    /** Styles of shared components. */
    object Defaults {
        /** Text of overflow menu items: the overline label style. */
        fun menuItemStyle(): TextStyle = LabelStyles.overline
    }
}
