package com.valtatix.app.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valtatix.app.ui.theme.LocalDarkTheme
import com.valtatix.app.ui.theme.LocalEffects3D

private val CardShape = RoundedCornerShape(24.dp)

/**
 * 3D depth surface. The card sits "above" the background with:
 *  - a soft shadow that grows when idle and collapses while pressed
 *  - a vertical gradient fill (lighter at top) for a curved, embossed feel
 *  - a crisp 1dp top highlight edge so it reads as a raised surface in both themes
 * Press feedback combines a 3% scale-down with the shadow collapse.
 */
@Composable
fun DepthCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    tint: Color = MaterialTheme.colorScheme.surface,
    content: @Composable ColumnScope.() -> Unit
) {
    val dark = LocalDarkTheme.current
    val effects = LocalEffects3D.current
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Pressed state only counts with effects on. The shared interaction source collects presses
    // only when onClick is set, because clickable is the only thing fed by it.
    val scale by animateFloatAsState(
        targetValue = if (pressed && effects) 0.97f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = 500f),
        label = "scale"
    )
    // Shadow grows when idle, collapses on press (depth cue).
    val elevation by animateDpAsState(
        targetValue = if (!effects) 0.dp else if (pressed) 2.dp else 10.dp,
        label = "elevation"
    )
    // Light theme uses a blue-tinted shadow instead of black.
    val shadowTint = if (dark) Color.Black else Color(0xFF1A3A6B)

    // Vertical gradient gives the surface a subtle "curved/embossed" feel.
    val fill = if (effects) {
        // Dark themes blend just 7% toward white, since 60% would wash out a dark surface; light
        // themes use 60%.
        val top = lerp(tint, Color.White, if (dark) 0.07f else 0.6f)
        Brush.verticalGradient(listOf(top, tint))
    } else {
        // Without effects there is no scale or shadow, so a 6% blend toward onSurface is the only
        // press cue.
        SolidColor(if (pressed) lerp(tint, MaterialTheme.colorScheme.onSurface, 0.06f) else tint)
    }
    // With effects on, the border fades from white at the top to transparent, so only the upper
    // edge shows as a highlight.
    val edge = if (effects) {
        Brush.verticalGradient(listOf(Color.White.copy(alpha = if (dark) 0.12f else 0.9f), Color.Transparent))
    } else {
        SolidColor(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f))
    }

    // Order matters: scale applies to everything after it, the shadow is drawn before clip so it
    // can fall outside the shape, and padding comes last so it insets only the content.
    Column(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .shadow(elevation, CardShape, ambientColor = shadowTint, spotColor = shadowTint)
            .clip(CardShape)
            .background(fill)
            .border(1.dp, edge, CardShape)
            .then(if (onClick != null) Modifier.clickable(interactionSource = interaction, indication = null, onClick = onClick) else Modifier)
            .padding(18.dp),
        content = content
    )
}

/**
 * Squishy "pushable" button: the elevation is a solid bottom face;
 * pressing travels the top face down onto the face, so the
 * button looks physically depressed.
 */
@Composable
fun PushButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = Color.White,
    icon: ImageVector? = null,
    minHeight: Dp = 60.dp,
    enabled: Boolean = true
) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val effects = LocalEffects3D.current
    val depth = if (effects) 6.dp else 0.dp
    // Travel goes to depth only while pressed; with effects off depth is 0dp, so the face never
    // moves and the pressed colour change below is the only feedback.
    val travel by animateDpAsState(
        targetValue = if (pressed) depth else 0.dp,
        // Very stiff spring with a medium bounce.
        animationSpec = spring(stiffness = Spring.StiffnessHigh, dampingRatio = Spring.DampingRatioMediumBouncy),
        label = "press"
    )
    // Disabled buttons blend 60% toward gray; clickable is also disabled, so taps are ignored.
    val baseColor = if (enabled) color else lerp(color, Color.Gray, 0.6f)
    val shape = RoundedCornerShape(20.dp)

    // Outer frame reserves room for the side face below the top face.
    Box(modifier = modifier.heightIn(min = minHeight + depth), contentAlignment = Alignment.TopStart, propagateMinConstraints = true) {
        if (effects) {
            // "Side" of the push button: a darker strip of the same color peeking out
            // below the top face.
            Box(
                Modifier
                    .matchParentSize()
                    .padding(top = depth)
                    .clip(shape)
                    .background(lerp(baseColor, Color.Black, 0.30f))
            )
        }
        // The top face always keeps depth of bottom padding and only moves by offset, so pressing
        // shifts pixels without relayout. At full travel (6dp) its bottom edge meets the bottom of
        // the side strip and the strip is covered.
        Box(
            modifier = Modifier
                // bottom padding = fixed face height, even when the top face sinks onto it
                .padding(bottom = depth)
                .offset { IntOffset(0, travel.roundToPx()) }
                .clip(shape)
                .background(
                    if (effects) {
                        // The top face is 22% lighter at its top than at its bottom.
                        Brush.verticalGradient(listOf(lerp(baseColor, Color.White, 0.22f), baseColor))
                    } else {
                        SolidColor(if (pressed) lerp(baseColor, Color.Black, 0.15f) else baseColor)
                    }
                )
                .then(
                    if (effects) Modifier.border(
                        1.dp,
                        Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.45f), Color.Transparent)),
                        shape
                    ) else Modifier
                )
                .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick)
                .padding(horizontal = 18.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (icon != null) {
                    Icon(icon, null, tint = contentColor, modifier = Modifier.size(26.dp))
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    text, color = contentColor, textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

/**
 * Circular progress ring drawn on a Canvas with a sweep gradient for a 3D feel.
 */
@Composable
fun ProgressRing(
    progress: Float,
    color: Color,
    modifier: Modifier = Modifier,
    strokeWidth: Dp = 14.dp,
    content: @Composable () -> Unit
) {
    // Progress is clamped to 0..1 before animating, so values like 1.4 draw a full ring and
    // negatives draw none.
    val animated by animateFloatAsState(progress.coerceIn(0f, 1f), animationSpec = tween(900), label = "ring")
    val track = MaterialTheme.colorScheme.surfaceVariant
    val effects = LocalEffects3D.current
    val brush = if (effects) {
        // The sweep gradient starts and ends on the same lighter colour, so there is no visible
        // seam where it wraps at 0°.
        Brush.sweepGradient(listOf(lerp(color, Color.White, 0.35f), color, lerp(color, Color.White, 0.35f)))
    } else SolidColor(color)
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.matchParentSize()) {
            val sw = strokeWidth.toPx()
            // Strokes are centred on the path, so the arc is inset by half the stroke on each
            // side. On a 100px canvas with a 14px stroke the arc box is 86px starting at (7, 7),
            // keeping the stroke inside the canvas.
            val arcSize = Size(size.width - sw, size.height - sw)
            val topLeft = Offset(sw / 2, sw / 2)
            // The track is a full circle with square caps, drawn first so the progress arc sits on
            // top.
            drawArc(track, 0f, 360f, false, topLeft, arcSize, style = Stroke(sw))
            // Progress starts at -90°, which is 12 o'clock, and sweeps clockwise; round caps
            // extend slightly past the sweep at each end.
            drawArc(brush, -90f, 360f * animated, false, topLeft, arcSize, style = Stroke(sw, cap = StrokeCap.Round))
        }
        content()
    }
}

/**
 * Circular "medicine ball" badge with a radial gradient and 3D shadow.
 * The elevation is a glow tinted by [color] rather than a dark shadow.
 */
@Composable
fun RoundBadge(color: Color, modifier: Modifier = Modifier, size: Dp = 52.dp, content: @Composable BoxScope.() -> Unit) {
    val effects = LocalEffects3D.current
    val glow = if (effects) 6.dp else 0.dp
    val fill = if (effects) {
        Brush.radialGradient(listOf(lerp(color, Color.White, 0.55f), color))
    } else SolidColor(color)
    Box(
        modifier = modifier
            .size(size)
            .shadow(glow, RoundedCornerShape(50), spotColor = color)
            .clip(RoundedCornerShape(50))
            .background(fill),
        contentAlignment = Alignment.Center,
        content = content
    )
}

/** Circular medication badge: [icon] text (e.g. an emoji) centered in a gradient ball. */
@Composable
fun MedBadge(icon: String, color: Color, modifier: Modifier = Modifier, size: Dp = 52.dp) {
    RoundBadge(color, modifier, size) {
        // The text size is 46% of the badge size, so a 52dp badge uses about 23.9sp. Since the
        // value is in sp, user font scaling can still push it past the circle.
        Text(icon, fontSize = (size.value * 0.46f).sp)
    }
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier.padding(top = 8.dp, bottom = 4.dp)
    )
}
