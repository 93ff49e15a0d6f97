/*
 * Draws a pre-measured text layout at a given point, optionally over a rounded filled box whose
 * padding offsets the text and enlarges the height.
 */
package com.valtatix.app.emergency

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout

/** A pre-laid-out [StaticLayout], optionally inside a rounded, tinted box. */
internal class TextBlock(
    private val layout: StaticLayout,
    spaceBefore: Float,
    private val box: Int? = null,
    private val boxPadding: Float = 0f,
) : Block(spaceBefore) {
    /**
     * With layout height 100 and padding 8, height is 116.
     */
    override val height: Float get() = layout.height + 2 * boxPadding

    override fun draw(canvas: Canvas, x: Float, y: Float) {
        if (box != null) {
            // Corner radius equals the padding.
            val rect = RectF(x, y, x + layout.width + 2 * boxPadding, y + height)
            canvas.drawRoundRect(rect, boxPadding, boxPadding, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = box })
        }
        // Restoring keeps the translation from shifting later draws.
        canvas.save()
        canvas.translate(x + boxPadding, y + boxPadding)
        layout.draw(canvas)
        canvas.restore()
    }
}
