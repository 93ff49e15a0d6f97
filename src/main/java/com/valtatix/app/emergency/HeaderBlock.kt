package com.valtatix.app.emergency

import android.graphics.Canvas
import android.text.StaticLayout

/** Bloc-titre : icône de cœur suivie du titre, centrés verticalement. */
internal class HeaderBlock(
    private val title: StaticLayout,
    private val iconSize: Float,
) : Block(spaceBefore = 0f) {

    /** La plus grande des hauteurs de l’icône et du titre. */
    override val height: Float
        get() = maxOf(iconSize, title.height.toFloat())

    override fun draw(canvas: Canvas, x: Float, y: Float) {
        // The icon is offset by half the spare height, so it sits centred when the title is
        // taller.
        drawHeartPulse(canvas, x, y + (height - iconSize) / 2f, iconSize)
        // Save and restore keep the translation from leaking into later drawing on the shared
        // canvas.
        canvas.save()
        // The title starts at 1.3 times the icon size, leaving a gap of 0.3 icon widths.
        canvas.translate(x + iconSize * 1.3f, y + (height - title.height) / 2f)
        title.draw(canvas)
        canvas.restore()
    }
}
