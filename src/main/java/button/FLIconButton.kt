package button

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import app.button.PlainIconButton

/** The toolbar icon button ([PlainIconButton]) under the picker's name. */
@Composable
fun FLIconButton(imageVector: ImageVector, onClick: () -> Unit, enabled: Boolean = true, tint: Color) =
    PlainIconButton(imageVector, onClick, enabled = enabled, tint = tint, contentDescription = imageVector.name)
