package com.valtatix.app.emergency

import android.graphics.Canvas

/** One block of the lock-screen image, stacked under the previous one after [spaceBefore]. */
internal abstract class Block(val spaceBefore: Float) {
    abstract val height: Float

    /**
     * The vertical room the block takes in the stack, gap included.
     */
    val totalHeight: Float get() = spaceBefore + height

    /** Draws the block with its top-left corner at ([x], [y]). */
    abstract fun draw(canvas: Canvas, x: Float, y: Float)
}
