// Stand-in for Compose Material's obfuscated Text, in the compiled form that takes the composer
// and the changed and default masks: compiled composable lambdas call it so. It shows the text
// with Material's real Text, passing on each argument whose default bit is clear.
package f0

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType

/** Compose Material's Text in its compiled calling form, under its obfuscated name. */
object t1_2 {
    /**
     * Shows [text] in [composer]. Bit n of [defaults] set means argument n (from 0, the text)
     * takes Material's default; colours and text units come as their packed values.
     */
    @Suppress("UNUSED_PARAMETER")
    fun c(
        text: String,
        modifier: Modifier?,
        color: Long,
        fontSize: Long,
        fontStyle: FontStyle?,
        fontWeight: FontWeight?,
        fontFamily: FontFamily?,
        letterSpacing: Long,
        textDecoration: TextDecoration?,
        textAlign: TextAlign?,
        lineHeight: Long,
        overflow: Int,
        softWrap: Boolean,
        maxLines: Int,
        onTextLayout: ((TextLayoutResult) -> Unit)?,
        style: TextStyle?,
        composer: Composer,
        changed: Int,
        changed1: Int,
        defaults: Int
    ) {
        fun given(index: Int) = defaults and (1 shl index) == 0
        val content: @Composable () -> Unit = {
            val styleOrDefault = style.takeIf { given(15) }
            Text(
                text = text,
                modifier = modifier.takeIf { given(1) } ?: Modifier,
                color = if (given(2)) Color(color.toULong()) else Color.Unspecified,
                fontSize = if (given(3)) unit(fontSize) else TextUnit.Unspecified,
                fontStyle = fontStyle.takeIf { given(4) },
                fontWeight = fontWeight.takeIf { given(5) },
                fontFamily = fontFamily.takeIf { given(6) },
                letterSpacing = if (given(7)) unit(letterSpacing) else TextUnit.Unspecified,
                textDecoration = textDecoration.takeIf { given(8) },
                textAlign = textAlign.takeIf { given(9) },
                lineHeight = if (given(10)) unit(lineHeight) else TextUnit.Unspecified,
                overflow = if (given(11)) overflowOf(overflow) else TextOverflow.Clip,
                softWrap = if (given(12)) softWrap else true,
                maxLines = if (given(13)) maxLines else Int.MAX_VALUE,
                onTextLayout = onTextLayout.takeIf { given(14) } ?: {},
                style = styleOrDefault ?: androidx.compose.material.LocalTextStyle.current
            )
        }
        // A composable lambda is compiled to a function of (composer, changed); 1 forces it to run.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(composer, 1)
    }

    /** A text unit from its packed form: unit type in the high word, value bits in the low one. */
    private fun unit(packed: Long): TextUnit = when (packed ushr 32) {
        1L -> TextUnit(Float.fromBits(packed.toInt()), TextUnitType.Sp)
        2L -> TextUnit(Float.fromBits(packed.toInt()), TextUnitType.Em)
        else -> TextUnit.Unspecified
    }

    /** Compose's overflow numbers: 2 ellipsis, 3 visible, anything else clip. */
    private fun overflowOf(value: Int): TextOverflow = when (value) {
        2 -> TextOverflow.Ellipsis
        3 -> TextOverflow.Visible
        else -> TextOverflow.Clip
    }
}
