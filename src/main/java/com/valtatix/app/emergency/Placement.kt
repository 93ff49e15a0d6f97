package com.valtatix.app.emergency

import android.graphics.Canvas

/** A paragraph slice placed on [page]; draw clips to its lines and adds the rule after the last slice. */
internal class Placement(
    val page: Int,
    val y: Float,
    val paragraph: Paragraph,
    val firstLine: Int,
    val endLine: Int,
) {
    fun draw(canvas: Canvas) {
        val layout = paragraph.layout
        // Lines firstLine until endLine are drawn; the slice height runs from the first line's top
        // to the last line's bottom, so endLine must exceed firstLine.
        val top = layout.getLineTop(firstLine).toFloat()
        val height = layout.getLineBottom(endLine - 1) - top
        canvas.save()
        canvas.clipRect(MARGIN, y, PAGE_WIDTH - MARGIN, y + height)
        // Shifting by top puts the slice's first line at y, and the clip hides the lines above and
        // below it.
        canvas.translate(MARGIN, y - top)
        layout.draw(canvas)
        canvas.restore()
        // The rule follows only the final slice, so a paragraph split across pages gets one rule.
        if (paragraph.ruleColor != null && endLine == layout.lineCount) {
            rule(canvas, y + height + 2f, paragraph.ruleColor)
        }
    }
}
