package button

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import app.button.PlainIconButton

/** The toolbar icon button ([PlainIconButton]) under the form that names its icon `icon`. */
@Composable
fun ToolbarIconButton(icon: ImageVector, onClick: () -> Unit, enabled: Boolean = true, tint: Color) =
    PlainIconButton(icon, onClick, enabled = enabled, tint = tint, contentDescription = icon.name)
