/*
 * Draws the emergency medical lock screen into a new bitmap: a gradient background, then a rounded
 * card holding stacked text blocks. layoutBlocks turns the content into blocks, and every size in
 * them is a fraction of the bitmap width times a scale factor. renderLockScreen shrinks that scale
 * until the blocks fit the free zone, then centres and clips the card. drawHeartPulse is a
 * separate helper that draws the icon.
 */
package com.valtatix.app.emergency

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import androidx.core.graphics.PathParser
import com.valtatix.app.ui.components.PULSE_POINTS
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

// Palette sombre.
private const val BACKGROUND_TOP = 0xFF0B1220.toInt()
private const val BACKGROUND_BOTTOM = 0xFF1B2540.toInt()
private const val PANEL = 0xF2141C2E.toInt()
private const val PANEL_BORDER = 0x33FFFFFF
private const val HEART = 0xFFE53935.toInt()
private const val LABEL = 0xFF8FA3C4.toInt()
private const val SOFT = 0xFFC9D4E8.toInt()
private const val ALERT_BOX = 0xFFC62828.toInt()
private const val CALL = 0xFFFF8A80.toInt()
private const val WHITE = 0xFFFFFFFF.toInt()

/** Nombre maximum d'entrées montrées par liste ; au-delà, « + N autres ». */
private const val MAX_ITEMS = 5

internal fun renderLockScreen(content: LockScreenContent, width: Int, height: Int): Bitmap {
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)

    val background = Paint().apply {
        shader = LinearGradient(0f, 0f, 0f, height.toFloat(), BACKGROUND_TOP, BACKGROUND_BOTTOM, Shader.TileMode.CLAMP)
    }
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), background)

    // Margins and padding scale with width; for 1080×2400 the text width is 1080 − 2×64.8 − 2×59.4
    // = 831 px, and the available height is 1344 − 118.8 = 1225.2 px.
    val horizontalMargin = width * 0.06f
    val cardPadding = width * 0.055f
    val cardLeft = horizontalMargin
    val cardRight = width - horizontalMargin
    val textWidth = (cardRight - cardLeft - 2 * cardPadding).toInt()

    // Zone libre de l'écran de verrouillage, entre l'heure (haut) et les icônes (bas).
    val zoneTop = height * 0.32f
    val zoneBottom = height * 0.88f
    val available = zoneBottom - zoneTop - 2 * cardPadding

    // Each pass re-lays out every block at 92 % of the previous scale. The loop tests the scale
    // before shrinking, so it stops after at most eight passes, at about 0.513 (0.92^7 ≈ 0.558
    // still passes the test).
    var scale = 1f
    var blocks = layoutBlocks(content, width, textWidth, scale)
    while (blocks.sumOf { it.totalHeight.toDouble() } > available && scale > 0.55f) {
        scale *= 0.92f
        blocks = layoutBlocks(content, width, textWidth, scale)
    }
    // If the text still overflows at the smallest scale, the height is capped to the zone, the
    // card starts at zoneTop, and the clip below cuts the overflow.
    val contentHeight = min(blocks.sumOf { it.totalHeight.toDouble() }.toFloat(), available)

    // Centres the card vertically in the free zone using the gap left after the content.
    val cardTop = zoneTop + (available - contentHeight) / 2f
    val card = RectF(cardLeft, cardTop, cardRight, cardTop + contentHeight + 2 * cardPadding)
    val cardRadius = width * 0.05f
    val panelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = PANEL }
    canvas.drawRoundRect(card, cardRadius, cardRadius, panelPaint)
    val panelBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = max(2f, width * 0.003f)
        color = PANEL_BORDER
    }
    canvas.drawRoundRect(card, cardRadius, cardRadius, panelBorder)

    // Saving before the clip lets restore remove it, so later drawing on this canvas is not
    // clipped.
    canvas.save()
    canvas.clipRect(card)
    var contentY = card.top + cardPadding
    // Each block's spaceBefore is added before drawing and its height after, so the y position
    // builds up in list order.
    blocks.forEach { block ->
        contentY += block.spaceBefore
        block.draw(canvas, card.left + cardPadding, contentY)
        contentY += block.height
    }
    canvas.restore()

    return result
}

/** Cœur traversé d'une ligne de pouls, dessiné dans un carré de côté [size] (tracé en unités 24). */
internal fun drawHeartPulse(canvas: Canvas, left: Float, top: Float, size: Float) {
    // The path data and PULSE_POINTS use a 24-unit grid, so one unit is size/24 pixels.
    val unit = size / 24f
    val heart = PathParser.createPathFromPathData(
        "M12,21.35l-1.45,-1.32C5.4,15.36 2,12.28 2,8.5 2,5.42 4.42,3 7.5,3c1.74,0 3.41,0.81 4.5,2.09C13.09,3.81 14.76,3 16.5,3 19.58,3 22,5.42 22,8.5c0,3.78 -3.4,6.86 -8.55,11.54L12,21.35z"
    )
    // Scaling is applied first and the offset after, so the offset stays in pixels and is not
    // scaled.
    heart.transform(Matrix().apply {
        setScale(unit, unit)
        postTranslate(left, top)
    })
    canvas.drawPath(heart, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = HEART })

    val pulse = Path()
    // The first point starts the polyline and each later point joins the one before it.
    PULSE_POINTS.forEachIndexed { index, (x, y) ->
        if (index == 0) {
            pulse.moveTo(left + x * unit, top + y * unit)
        } else {
            pulse.lineTo(left + x * unit, top + y * unit)
        }
    }
    // Stroke width and round caps scale with the icon, so the line keeps its proportions at any
    // size.
    canvas.drawPath(pulse, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = WHITE
        strokeWidth = 1.8f * unit
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    })
}

/**
 * Builds an antialiased text paint; spacing is letter spacing in em.
 */
private fun paint(size: Float, color: Int, bold: Boolean = false, spacing: Float = 0f): TextPaint =
    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = size
        this.color = color
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        letterSpacing = spacing
    }

/**
 * Text past maxLines is cut with an ellipsis at the end; the default of Int.MAX_VALUE never cuts.
 */
private fun layout(text: CharSequence, paint: TextPaint, width: Int, maxLines: Int = Int.MAX_VALUE): StaticLayout =
    StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
        .setMaxLines(maxLines)
        .setEllipsize(TextUtils.TruncateAt.END)
        .setLineSpacing(0f, 1.08f)
        .setIncludePad(false)
        .build()

/**
 * With seven items, the first five are joined and " · + 2 autres" is added.
 */
private fun summary(items: List<String>): String =
    items.take(MAX_ITEMS).joinToString(" · ") +
        if (items.size > MAX_ITEMS) " · + ${items.size - MAX_ITEMS} autres" else ""

private fun layoutBlocks(content: LockScreenContent, width: Int, textWidth: Int, scale: Float): List<Block> {
    // All font sizes and gaps derive from width × scale, so lowering the scale shrinks every block
    // together.
    val unit = width * scale
    val gap = unit * 0.035f
    val labelPaint = paint(0.03f * unit, LABEL, bold = true, spacing = 0.08f)
    val valuePaint = paint(unit * 0.042f, WHITE)

    // Libellé en capitales suivi de sa valeur.
    fun labelled(label: String, value: String, maxLines: Int = 3): List<Block> = listOf(
        TextBlock(layout(label.uppercase(Locale.ROOT), labelPaint, textWidth), gap),
        TextBlock(layout(value, valuePaint, textWidth, maxLines), unit * 0.008f),
    )

    return buildList<Block> {
        val titlePaint = paint(0.036f * unit, WHITE, bold = true, spacing = 0.06f)
        val heartSize = 0.075f * unit
        // The title width leaves 1.3 heart sizes free beside it for the icon.
        add(HeaderBlock(layout("INFOS MÉDICALES D'URGENCE", titlePaint, (textWidth - 1.3f * heartSize).toInt(), 2), heartSize))

        if (content.name.isNotEmpty()) {
            add(TextBlock(layout(content.name, paint(unit * 0.065f, WHITE, bold = true), textWidth, 2), gap))
        }
        content.identity?.let {
            add(TextBlock(layout(it, paint(unit * 0.038f, SOFT), textWidth, 2), unit * 0.006f))
        }

        // The label spans cover only the text present before the append, and they are exclusive,
        // so the value keeps the full size and colour.
        val blood = SpannableStringBuilder("GROUPE SANGUIN   ").apply {
            setSpan(ForegroundColorSpan(LABEL), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(RelativeSizeSpan(0.7f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val start = length
            append(content.blood ?: "non renseigné")
            setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The placeholder is drawn smaller than a real blood group.
            if (content.blood == null) {
                setSpan(RelativeSizeSpan(0.6f), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        add(TextBlock(layout(blood, paint(unit * 0.058f, WHITE), textWidth, 1), gap))

        // With no allergies, a plain labelled line is used. Otherwise the list is put in a
        // coloured box with a larger gap above it.
        if (content.allergies.isEmpty()) {
            addAll(labelled("Allergies", "non renseignées"))
        } else {
            val allergies = SpannableStringBuilder("\u26a0 ALLERGIES\n").apply {
                setSpan(RelativeSizeSpan(0.75f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Each allergy gets its own bullet line, up to MAX_ITEMS, with a count of the
                // rest.
                append(content.allergies.take(MAX_ITEMS).joinToString("\n") { "• $it" })
                if (content.allergies.size > MAX_ITEMS) {
                    append("\n+ ${content.allergies.size - MAX_ITEMS} autres")
                }
            }
            // The padding is removed from both sides of the text width so the text fits inside the
            // box.
            val boxPadding = 0.025f * unit
            add(
                TextBlock(
                    layout(allergies, paint(unit * 0.044f, WHITE, bold = true), (textWidth - 2 * boxPadding).toInt()),
                    gap * 1.4f,
                    ALERT_BOX,
                    boxPadding,
                )
            )
        }

        if (content.conditions.isNotEmpty()) {
            addAll(labelled("Pathologies et appareils", summary(content.conditions)))
        }
        if (content.treatments.isNotEmpty()) {
            addAll(labelled("Traitements", summary(content.treatments)))
        }
        content.notes?.let { addAll(labelled("À savoir", it)) }
        if (content.contacts.isNotEmpty()) {
            // Only the first three contacts are shown, one per line, with up to four lines.
            addAll(labelled("En cas d'urgence, prévenir", content.contacts.take(3).joinToString("\n"), 4))
        }

        // The call line is always added last, whatever the content holds.
        add(TextBlock(layout("Urgences : composez le 112", paint(unit * 0.046f, CALL, bold = true), textWidth, 1), gap * 1.4f))
    }
}
