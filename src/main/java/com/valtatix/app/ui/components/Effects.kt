/*
 * Draws decorative Compose animations: a one-shot confetti burst, a staggered entrance modifier
 * for list items, and three looping decorations (a beating heart emoji, drifting vector hearts and
 * expanding rings). Each effect turns a 0..1 progress or phase value into position, alpha, scale
 * or size. The confetti restarts its Animatable whenever its trigger changes. The looping effects
 * each use an infinite transition, and their drawing code reads the animated values. The effects
 * share no state; only the confetti takes its colours from MedColors.
 */
package com.valtatix.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.valtatix.app.ui.theme.MedColors
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/** Soft burst of confetti from the center of the parent. */
@Composable
fun ConfettiBurst(
    trigger: Int,
    modifier: Modifier = Modifier,
    count: Int = 28,
) {
    // Progress starts at 1, so nothing is drawn until a trigger above zero snaps it back to 0. It
    // has no key, so the same Animatable is reused for every burst.
    val progress = remember { Animatable(1f) }
    // Keyed on trigger, so each burst gets fresh particles: spin between -360 and 360 degrees,
    // speed 0.35..1 and size 6..12 dp.
    val particles = remember(trigger) {
        List(count) {
            Particle(
                angle = Random.nextFloat() * 2f * PI.toFloat(),
                speed = 0.35f + Random.nextFloat() * 0.65f,
                spin = Random.nextFloat() * 720f - 360f,
                color = MedColors.random(),
                size = 6f + Random.nextFloat() * 6f,
            )
        }
    }
    LaunchedEffect(trigger) {
        // A trigger of 0 counts as the idle state. A new trigger value cancels any running burst
        // and starts again from 0.
        if (trigger > 0) {
            progress.snapTo(0f)
            progress.animateTo(1f, tween(1000, easing = LinearOutSlowInEasing))
        }
    }
    // Once progress reaches 1, the Canvas leaves composition entirely. Reading value here makes
    // this function recompose on each frame while the burst runs.
    if (progress.value >= 1f) return
    Canvas(modifier) {
        val t = progress.value
        // Takes the larger of the two bounds; for a 300x600 area, 240 versus 270 gives 270.
        val radius = (size.minDimension * 0.8f).coerceAtLeast(size.maxDimension * 0.45f)
        particles.forEach { p ->
            val dist = p.speed * radius * t
            val x = size.width / 2f + cos(p.angle) * dist
            // The t² term adds a fall like gravity, reaching 35% of the height at t = 1.
            val y = size.height / 2f + sin(p.angle) * dist + t * t * size.height * 0.35f
            withTransform({ rotate(p.spin * t, pivot = Offset(x, y)) }) {
                // Each piece is a rectangle twice as wide as tall, centred on (x, y), fading
                // linearly to transparent.
                drawRect(
                    color = p.color.copy(alpha = (1f - t)),
                    topLeft = Offset(x - p.size.dp.toPx() / 2f, y - p.size.dp.toPx() / 4f),
                    size = Size(p.size.dp.toPx(), p.size.dp.toPx() / 2f),
                )
            }
        }
    }
}

private class Particle(
    val angle: Float,
    val speed: Float,
    val spin: Float,
    val color: Color,
    val size: Float,
)

/**
 * Staggered entrance animation for list items: fade + rise + slight scale.
 * The delay is capped so long lists don't wait forever to appear.
 */
fun Modifier.staggeredEntrance(index: Int): Modifier = composed {
    /**
     * Not keyed, so the entrance plays once per composition of the element, not again on
     * recomposition.
     */
    val appear = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // The index is capped at 8, so the delay is at most 480 ms; index 3 waits 180 ms.
        delay((index.coerceAtMost(8) * 60L))
        appear.animateTo(1f, spring(dampingRatio = 0.7f, stiffness = 300f))
    }
    graphicsLayer {
        // An underdamped spring overshoots past 1, so alpha is clamped. Translation and scale are
        // not clamped and briefly overshoot.
        alpha = appear.value.coerceIn(0f, 1f)
        // At 0 the item sits 48 dp below its final place.
        translationY = (1f - appear.value) * 48.dp.toPx()
        val s = 0.94f + appear.value * 0.06f
        scaleX = s
        scaleY = s
    }
}

/** A heart that beats gently. */
@Composable
fun BeatingHeart(
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.titleLarge,
) {
    val transition = rememberInfiniteTransition(label = "heart")
    // Start and target are both 1, so only the keyframes move it: two beats within 560 ms, then
    // rest until 1200 ms.
    val scale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 1200
                1.28f at 120
                1f at 260
                1.18f at 380
                1f at 560
            },
        ),
        label = "heart-scale",
    )
    Text(
        text = "❤️",
        style = style,
        modifier = modifier.graphicsLayer {
            scaleX = scale
            scaleY = scale
        },
    )
}

/**
 * A few tiny hearts drifting up, each in a fixed column. Non-interactive.
 */
@Composable
fun FloatingHearts(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "floating-hearts")
    // Three phases offset by 800 ms in a 2400 ms cycle, so the hearts stay a third of a cycle
    // apart.
    val phases = List(3) { i ->
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 2_400, easing = LinearEasing),
                initialStartOffset = StartOffset(i * 800),
            ),
            label = "heart-$i",
        )
    }
    Canvas(modifier) {
        phases.forEachIndexed { i, phase ->
            val t = phase.value
            // The columns sit at 25%, 50% and 75% of the width.
            val colX = size.width * (0.25f + i * 0.25f)
            val swayX = colX + sin(t * 6f + i) * 8.dp.toPx()
            val riseY = size.height * (1f - t)
            // The base radii are 4, 6 and 8 dp, shrinking to 60% as each heart reaches the top.
            val s = (4 + i * 2).dp.toPx() * (1f - t * 0.4f)
            val color = Color(0xFFFF5A7A).copy(alpha = (1f - t) * 0.7f)
            // Two bumps + a point: a tiny vector heart, no emoji font needed.
            drawCircle(color, radius = s, center = Offset(swayX - s * 0.55f, riseY))
            drawCircle(color, radius = s, center = Offset(swayX + s * 0.55f, riseY))
            drawPath(
                Path().apply {
                    // The triangle is 3s wide, starts slightly below the circle centres and comes
                    // to a point 1.9s down.
                    moveTo(swayX - s * 1.5f, riseY + s * 0.2f)
                    lineTo(swayX + s * 1.5f, riseY + s * 0.2f)
                    lineTo(swayX, riseY + s * 1.9f)
                    close()
                },
                color,
            )
        }
    }
}

/** Expanding translucent rings. */
@Composable
fun PulsingRings(color: Color, modifier: Modifier = Modifier, rings: Int = 3) {
    val transition = rememberInfiniteTransition(label = "rings")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Restart),
        label = "rings-phase",
    )
    Canvas(modifier) {
        val maxR = size.minDimension / 2f
        for (i in 0 until rings) {
            // Offsets ring i by i/rings and wraps with % 1. With 3 rings at phase 0.8, ring 2
            // gives 1.467 % 1 = 0.467.
            val p = ((phase + i.toFloat() / rings) % 1f)
            // The radius grows from 35% to 100% of half the smaller side. The stroke thins from 6
            // dp + 1 px down to 1 px.
            drawCircle(
                color = color.copy(alpha = (1f - p) * 0.5f),
                radius = maxR * (0.35f + p * 0.65f),
                style = Stroke(width = 6.dp.toPx() * (1f - p) + 1f),
            )
        }
    }
}
