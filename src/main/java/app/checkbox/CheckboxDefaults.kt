/*
 * Supplies a Compose checkbox color set that hides the unchecked box by drawing it in the
 * transparent system color. Checked boxes use app color resources, and both disabled colors start
 * from transparent with ContentAlpha.disabled applied.
 */
package app.checkbox

import androidx.compose.material.CheckboxColors
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource

object FLCheckboxDefaults {
    /**
     * Alternative to [CheckboxDefaults.colors] which makes the unchecked checkbox invisible.
     */
    val colorsInvisibleUnchecked: CheckboxColors
        /**
         * The getter is Composable because colorResource must run inside composition, and it
         * builds a new CheckboxColors on every read.
         */
        @Composable
        get() = CheckboxDefaults.colors(
            checkedColor = colorResource(R.color.flipboard_black),
            uncheckedColor = colorResource(android.R.color.transparent),
            checkmarkColor = colorResource(R.color.flipboard_frost),
            disabledColor = colorResource(android.R.color.transparent).copy(
                alpha = ContentAlpha.disabled,
            ),
            disabledIndeterminateColor = colorResource(android.R.color.transparent).copy(
                alpha = ContentAlpha.disabled,
            ),
        )
}
