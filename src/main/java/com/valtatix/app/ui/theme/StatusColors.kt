package com.valtatix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Status colors for medication states.
 */
object StatusColors {
    /**
     * taken and partial reuse the exact values of the green and orange entries in MedColors, so a
     * medication with those colors matches its status color.
     */
    val taken = Color(0xFF22B573)      // Green - taken
    val partial = Color(0xFFFFA62B)    // Orange - partially taken
    val missed = Color(0xFFFF5A5F)     // Red - missed
    val neutral = Color(0xFF8A94A6)    // Gray - neutral
}
