/*
 * Draws a clickable icon from a drawable resource, or nothing when hidden; the default
 * Color.Unspecified tint keeps the drawable's own colours.
 */
package button

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

/** An icon button showing drawable [drawableId] tinted [color]; nothing at all unless [shown]. */
@Composable
fun FLIconResButton(
    drawableId: Int,
    onSelected: () -> Unit,
    modifier: Modifier = Modifier,
    shown: Boolean = true,
    contentDescription: String? = null,
    color: Color = Color.Unspecified
) {
    // Returning before IconButton means a hidden button takes no space and has no click target.
    if (!shown) return
    IconButton(onClick = onSelected, modifier = modifier) {
        Icon(painter = painterResource(drawableId), contentDescription = contentDescription, tint = color)
    }
}
