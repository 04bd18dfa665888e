/*
 * Round icon buttons for Compose, built in layers that each fill in defaults and call the next.
 * PlainIconButton passes to VectorIconButton with no background. VectorIconButton turns the
 * ImageVector into a remembered painter for PainterIconButton, the only one that draws. Size,
 * background, padding and tint pass through unchanged, so a value set on an outer layer reaches
 * the drawing layer.
 */
package app.button

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A round icon button: a [buttonSize] circle of [backgroundColor] with the [iconSize] icon in its
 * middle, [padding] around it. When not [enabled] it ignores taps and greys its icon.
 */
@Composable
fun PainterIconButton(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    backgroundColor: Color = Color.Transparent,
    buttonSize: Dp = 48.dp,
    iconSize: Dp = 24.dp,
    padding: Dp = 0.dp,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null
) {
    // Modifier order matters. Padding comes first, so it lies outside the circle: padding 8.dp
    // with buttonSize 48.dp takes 64.dp in all. Clip comes before background and clickable, so
    // both the fill and the press ripple stay inside the circle.
    Box(
        modifier = modifier
            .padding(padding)
            .size(buttonSize)
            .clip(CircleShape)
            .background(backgroundColor)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // A disabled icon keeps its tint colour at ContentAlpha.disabled alpha. The
        // contentDescription is set on the icon rather than on the clickable box.
        Icon(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = if (enabled) tint else tint.copy(alpha = ContentAlpha.disabled)
        )
    }
}

/** [PainterIconButton] with a vector icon. */
@Composable
fun VectorIconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    backgroundColor: Color = Color.Transparent,
    buttonSize: Dp = 48.dp,
    iconSize: Dp = 24.dp,
    padding: Dp = 0.dp,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null
) = PainterIconButton(
    rememberVectorPainter(imageVector), onClick, modifier, enabled, backgroundColor, buttonSize, iconSize, padding, tint,
    contentDescription
)

/** A toolbar icon button: a vector icon on no background. */
@Composable
fun PlainIconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null
) = VectorIconButton(imageVector, onClick, modifier, enabled, tint = tint, contentDescription = contentDescription)
