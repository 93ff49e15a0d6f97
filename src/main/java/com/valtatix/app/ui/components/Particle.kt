package com.valtatix.app.ui.components

import androidx.compose.ui.graphics.Color

/** One particle, fully determined at creation. */
private class Particle(
    val angle: Float,
    val speed: Float,
    val spin: Float,
    val color: Color,
    val size: Float,
)
