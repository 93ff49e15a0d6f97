/*
 * Renders an emergency medical card as a paginated A4 PDF and writes it to a stream.
 * writeEmergencyPdf builds the header with pdfHeader. It turns every card section into a flat list
 * of Paragraph layouts through pdfParagraphs, and paginate splits those layouts into per-page
 * Placement line ranges. The function then draws, page by page, the header, photo and rule (first
 * page only), the placements and the footer. All measures are PostScript points, and the text
 * layouts must be built before paginate, because it relies on their line tops and bottoms.
 */
package com.valtatix.app.emergency

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.Medication
import com.valtatix.app.data.Sex
import com.valtatix.app.data.YesNo
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.domain.bloodLabel
import com.valtatix.app.domain.currentTreatments
import com.valtatix.app.domain.isSerious
import java.io.OutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

// Dimensions en points PostScript (1/72 de pouce), format A4.
internal const val PAGE_WIDTH = 595
private const val PAGE_HEIGHT = 842
internal const val MARGIN = 44f
/**
 * 595 - 2 × 44 = 507 points of usable width.
 */
private const val CONTENT_WIDTH = PAGE_WIDTH - 2 * MARGIN.toInt()

// Espace réservé sous la zone de contenu pour le pied de page.
private const val FOOTER_SPACE = 34f
/**
 * 842 - 44 - 34 = 764: the lowest y that paragraph text may reach on any page.
 */
private val PAGE_CONTENT_BOTTOM = PAGE_HEIGHT - MARGIN - FOOTER_SPACE

private val INK = Color.rgb(0x1A, 0x1A, 0x1A)
private val MUTED = Color.rgb(0x60, 0x68, 0x76)
private val HEADING = Color.rgb(0x0B, 0x3A, 0x8C)
private val ALERT = Color.rgb(0xB7, 0x1C, 0x1C)

/**
 * Day without zero padding and the full French month name, as printed in the footer.
 */
private val generatedFormat = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRENCH)

private fun textPaint(size: Float, color: Int, bold: Boolean = false) =
    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = size
        this.color = color
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

/**
 * Adds 1.5 points of extra leading per line, with no multiplier. Padding is disabled so that the
 * line tops and bottoms read by paginate match the visible text.
 */
private fun staticLayout(text: CharSequence, paint: TextPaint, width: Int = CONTENT_WIDTH): StaticLayout =
    StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setLineSpacing(1.5f, 1f)
        .setIncludePad(false)
        .build()

/**
 * A StaticLayout draws at the canvas origin, so the canvas is translated first. save/restore keeps
 * that translation from shifting later drawing.
 */
private fun drawAt(canvas: Canvas, layout: StaticLayout, x: Float, y: Float) {
    canvas.save()
    canvas.translate(x, y)
    layout.draw(canvas)
    canvas.restore()
}

/**
 * Horizontal hairline spanning the content width from margin to margin; a new Paint is created on
 * every call.
 */
internal fun rule(canvas: Canvas, y: Float, color: Int) {
    canvas.drawLine(MARGIN, y, PAGE_WIDTH - MARGIN, y, Paint().apply {
        this.color = color
        strokeWidth = 0.8f
    })
}

/**
 * Walks the paragraphs with a running y and page index, and emits one Placement per slice of
 * consecutive lines [cursor, end) that fits above PAGE_CONTENT_BOTTOM. Long paragraphs are split
 * across pages. On the first page, text starts at firstPageTop, below the header, and at MARGIN on
 * later pages.
 */
private fun paginate(paragraphs: List<Paragraph>, firstPageTop: Float): List<Placement> {
    val placements = mutableListOf<Placement>()
    var page = 0
    var y = firstPageTop
    fun nextPage() {
        page++
        y = MARGIN
    }

    paragraphs.forEachIndexed { index, paragraph ->
        val layout = paragraph.layout
        val pageTop = if (page == 0) firstPageTop else MARGIN
        // Spacing before a paragraph is skipped at the top of a page, so a page never opens on a
        // blank gap.
        if (y > pageTop) y += paragraph.spaceBefore
        if (paragraph.keepWithNext) {
            val next = paragraphs.getOrNull(index + 1)?.layout
            // Room needed for the paragraph plus the first two lines of the next one, or its
            // single line, plus 8 points. For a 16-point title whose follower's second line ends
            // at 30, that is 16 + 30 + 8 = 54.
            val needed = layout.height + (next?.getLineBottom(minOf(1, next.lineCount - 1)) ?: 0) + 8f
            // Breaks only when y is below the page top; otherwise a block taller than the page
            // would request new pages forever.
            if (y + needed > PAGE_CONTENT_BOTTOM && y > pageTop) nextPage()
        }
        var cursor = 0
        while (cursor < layout.lineCount) {
            var end = cursor
            // Extends end while the slice from the top of line cursor down to the bottom of line
            // end still ends at or above PAGE_CONTENT_BOTTOM.
            while (end < layout.lineCount &&
                layout.getLineBottom(end) - layout.getLineTop(cursor) + y <= PAGE_CONTENT_BOTTOM
            ) {
                end++
            }
            // Not even one line fits: retry on a fresh page. If the page is already fresh, one
            // line is forced so that the loop always advances.
            if (end == cursor) {
                if (y > (if (page == 0) firstPageTop else MARGIN)) {
                    nextPage()
                    continue
                } else {
                    // Une ligne plus haute que la page ne peut de toute façon pas être coupée.
                    end = cursor + 1
                }
            }
            placements += Placement(page, y, paragraph, cursor, end)
            // Moves y down by the height of the placed slice only, measured from the top of its
            // first line.
            y += layout.getLineBottom(end - 1) - layout.getLineTop(cursor)
            cursor = end
            // Lines left over mean this slice filled the page, so the rest continues at MARGIN on
            // the next one.
            if (cursor < layout.lineCount) nextPage()
        }
        // Leaves room for the rule that Placement.draw draws 2 points under a ruled block.
        if (paragraph.ruleColor != null) y += 6f
    }
    return placements
}

/**
 * Génère la fiche d'urgence au format PDF, paginée en A4.
 */
fun writeEmergencyPdf(out: OutputStream, card: EmergencyCard, medications: List<Medication>, photo: Bitmap?, today: LocalDate) {
    val headerLayout = pdfHeader(card, withPhoto = photo != null, today)
    // The header area is as tall as the taller of the header text and the photo. The content then
    // starts 18 points lower, and the rule sits 10 points above that start.
    val headerBlock = maxOf(headerLayout.height.toFloat(), if (photo != null) PHOTO_HEIGHT else 0f)
    val firstPageTop = MARGIN + headerBlock + 18f

    val paragraphs = pdfParagraphs(card, medications, today)
    val placements = paginate(paragraphs, firstPageTop)
    // Page count is the highest page index plus one, so at least one page is produced even when
    // there are no placements.
    val pages = (placements.maxOfOrNull { it.page } ?: 0) + 1

    val footerText =
        "Fiche d'urgence MédiTime · générée le ${today.format(generatedFormat)} · informations déclarées par la personne elle-même"
    val document = PdfDocument()
    // The finally block closes the document even if drawing or writeTo throws.
    try {
        for (index in 0 until pages) {
            // PdfDocument page numbers are 1-based, hence index + 1.
            val pdfPage = document.startPage(
                PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, index + 1).create()
            )
            val canvas = pdfPage.canvas
            if (index == 0) {
                drawAt(canvas, headerLayout, MARGIN, MARGIN)
                if (photo != null) drawPhoto(canvas, photo)
                rule(canvas, firstPageTop - 10f, HEADING)
            }
            placements.filter { it.page == index }.forEach { it.draw(canvas) }
            val footerPaint = textPaint(7.5f, MUTED)
            // Footer baseline at 842 - 22 = 820, inside the 34-point strip kept free below
            // PAGE_CONTENT_BOTTOM.
            canvas.drawText(footerText, MARGIN, PAGE_HEIGHT - MARGIN / 2, footerPaint)
            val pageLabel = "Page ${index + 1}/$pages"
            // Right-aligned by subtracting the measured label width from the right margin.
            canvas.drawText(
                pageLabel,
                PAGE_WIDTH - MARGIN - footerPaint.measureText(pageLabel),
                PAGE_HEIGHT - MARGIN / 2,
                footerPaint
            )
            document.finishPage(pdfPage)
        }
        document.writeTo(out)
    } finally {
        document.close()
    }
}

private const val PHOTO_WIDTH = 86f
private const val PHOTO_HEIGHT = 108f

private fun drawPhoto(canvas: Canvas, photo: Bitmap) {
    // Top-right corner of the content area: x from 465 to 551, y from 44 to 152.
    val frame = RectF(MARGIN + CONTENT_WIDTH - PHOTO_WIDTH, MARGIN, MARGIN + CONTENT_WIDTH, MARGIN + PHOTO_HEIGHT)
    // Recadrage centré sur la zone cible, sans déformation de l'image.
    val ratio = PHOTO_WIDTH / PHOTO_HEIGHT
    // A source wider than 86:108 (about 0.796) is trimmed on both sides, otherwise top and bottom.
    // A 1000 × 1000 photo gives cropped = 796 and source x 102 to 898, the full height.
    val source = if (photo.width.toFloat() / photo.height > ratio) {
        val cropped = (photo.height * ratio).toInt()
        Rect((photo.width - cropped) / 2, 0, (photo.width + cropped) / 2, photo.height)
    } else {
        val cropped = (photo.width / ratio).toInt()
        Rect(0, (photo.height - cropped) / 2, photo.width, (photo.height + cropped) / 2)
    }
    canvas.save()
    // Clips to a rounded frame with an 8-point corner radius before drawing; restore removes the
    // clip afterwards.
    canvas.clipPath(Path().apply { addRoundRect(frame, 8f, 8f, Path.Direction.CW) })
    canvas.drawBitmap(photo, source, frame, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
    canvas.restore()
}

private fun pdfHeader(card: EmergencyCard, withPhoto: Boolean, today: LocalDate): StaticLayout {
    val profile = card.profile
    val text = SpannableStringBuilder()
    // Appends one value and applies size, colour and optional bold spans to exactly that range.
    // Values after the first start with "\n", so each lands on its own line.
    fun line(value: String, size: Float, color: Int, bold: Boolean) {
        val start = text.length
        text.append(value)
        text.setSpan(AbsoluteSizeSpan(size.toInt()), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bold) text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    line("FICHE MÉDICALE D'URGENCE", 19f, HEADING, bold = true)
    line("\n" + card.fullName.ifEmpty { "Nom non renseigné" }, 15f, INK, bold = true)
    // The birth line is added only when a birth date exists.
    profile.birthDate?.let { line("\n" + birthLine(it, profile.sex, today), 11f, INK, bold = false) }
    line("\n" + updatedLine(profile.updatedAt), 9f, MUTED, bold = false)
    // La zone texte doit laisser la place à la photo quand elle existe.
    val width = CONTENT_WIDTH - if (withPhoto) (PHOTO_WIDTH + 14f).toInt() else 0
    // The 11-point base paint only matters where no span applies; every appended range carries its
    // own size and colour.
    return staticLayout(text, textPaint(11f, INK), width)
}

/**
 * Builds the sections in a fixed order. Each title is a ruled, keep-with-next paragraph, and each
 * value is its own Paragraph, so page breaks fall between items rather than inside whole sections.
 */
private fun pdfParagraphs(card: EmergencyCard, medications: List<Medication>, today: LocalDate): List<Paragraph> {
    val profile = card.profile
    val body = textPaint(10.5f, INK)
    val red = textPaint(10.5f, ALERT)
    val muted = textPaint(10.5f, MUTED)
    val out = mutableListOf<Paragraph>()

    fun paragraph(layout: StaticLayout, spaceBefore: Float, keepWithNext: Boolean = false, rule: Int? = null) {
        out += Paragraph(layout, spaceBefore, keepWithNext, rule)
    }
    fun title(value: String, color: Int) =
        paragraph(staticLayout(value, textPaint(12f, color, bold = true)), spaceBefore = 14f, keepWithNext = true, rule = color)
    fun lines(values: List<CharSequence>, paint: TextPaint) {
        // An empty section still shows a muted placeholder, so its title never stands alone.
        if (values.isEmpty()) {
            paragraph(staticLayout("Non renseigné.", muted), spaceBefore = 6f)
        } else {
            values.forEach { paragraph(staticLayout(it, paint), spaceBefore = 4f) }
        }
    }

    title("IDENTITÉ", HEADING)
    lines(
        listOfNotNull(
            pdfParagraphsField("Nom", card.fullName),
            pdfParagraphsField("Date de naissance", profile.birthDate?.let { birthLine(it, profile.sex, today) }),
            pdfParagraphsField("Sexe", profile.sex.takeIf { it != Sex.UNSPECIFIED }?.label),
            pdfParagraphsField("Taille et poids", bodyLine(profile.heightCm, profile.weightKg)),
            pdfParagraphsField("Langue(s) parlée(s)", profile.languages)
        ),
        body
    )

    title("ALLERGIES", ALERT)
    lines(
        card.allergies.map { pdfParagraphsBullet(allergyLine(it), bold = it.isSerious) },
        red
    )

    title("GROUPE SANGUIN", HEADING)
    lines(listOfNotNull(pdfParagraphsField("Groupe et rhésus", bloodLabel(profile.bloodGroup, profile.rhesus))), body)

    title("MALADIES ET PATHOLOGIES", HEADING)
    lines(card.entries(EntryKind.CONDITION).map { pdfParagraphsBullet(entryLine(it)) }, body)

    title("TRAITEMENTS EN COURS", HEADING)
    lines(
        currentTreatments(medications, today).map { pdfParagraphsBullet(treatmentLine(it, today)) } +
            listOfNotNull(pdfParagraphsField("Autres traitements", profile.otherTreatments)),
        body
    )

    title("NOTES POUR LES SECOURS", ALERT)
    // Notes are trimmed, and blank notes count as absent, which produces the placeholder.
    lines(listOfNotNull(profile.notesForResponders.trim().ifEmpty { null }), body)

    title("CONTACTS", HEADING)
    lines(
        card.entries(EntryKind.CONTACT).map {
            pdfParagraphsBullet(contactLine(it.label, it.detail, it.phone))
        } + listOfNotNull(
            pdfParagraphsField(
                "Médecin traitant",
                listOf(contactLine(profile.doctorName, "", profile.doctorPhone), profile.doctorDetails.trim())
                    .filter { it.isNotEmpty() }.joinToString(" — ")
            ),
            pdfParagraphsField(
                "Pharmacie habituelle",
                listOf(contactLine(profile.pharmacyName, "", profile.pharmacyPhone), profile.pharmacyDetails.trim())
                    .filter { it.isNotEmpty() }.joinToString(" — ")
            )
        ),
        body
    )

    title("ANTÉCÉDENTS", HEADING)
    lines(
        pdfParagraphsList(card, "Opérations", EntryKind.SURGERY) +
            pdfParagraphsList(card, "Hospitalisations", EntryKind.HOSPITALIZATION) +
            pdfParagraphsList(card, "Implants et appareils", EntryKind.IMPLANT) +
            pdfParagraphsList(card, "Vaccins", EntryKind.VACCINE) +
            listOfNotNull(
                pdfParagraphsField(
                    "Grossesse en cours",
                    profile.pregnancy.takeIf { it != YesNo.UNSPECIFIED }?.let {
                        // Only set for a pregnancy answer other than UNSPECIFIED; the details are
                        // appended after " — " when non-blank.
                        listOf(it.label, profile.pregnancyDetails.trim()).filter { text -> text.isNotEmpty() }.joinToString(" — ")
                    }
                )
            ),
        body
    )

    title("ADMINISTRATIF", HEADING)
    lines(
        listOfNotNull(
            pdfParagraphsField("Mutuelle", profile.insuranceName),
            pdfParagraphsField("Numéro d'affilié", profile.insuranceNumber),
            pdfParagraphsField("Don d'organes", profile.organDonation.takeIf { it != YesNo.UNSPECIFIED }?.label),
            pdfParagraphsField("Directives anticipées", profile.advanceDirectives),
            pdfParagraphsField("Personne de confiance", contactLine(profile.trustedPersonName, "", profile.trustedPersonPhone))
        ),
        body
    )
    return out
}

/**
 * Returns null for a null or blank value so that listOfNotNull drops the field. Because the bold
 * span is exclusive at both ends, the value appended afterwards is not bold; only "label : " is.
 */
private fun pdfParagraphsField(label: String, value: String?): CharSequence? {
    val clean = value?.trim().orEmpty()
    if (clean.isEmpty()) return null
    return SpannableStringBuilder("$label : ").apply {
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append(clean)
    }
}

/**
 * Leading margin 0 for the first line and 11 for the following ones, so wrapped text sits to the
 * right of the bullet.
 */
private fun pdfParagraphsBullet(value: String, bold: Boolean = false): CharSequence =
    SpannableStringBuilder("•  $value").apply {
        setSpan(LeadingMarginSpan.Standard(0, 11), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        if (bold) setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/**
 * Returns nothing when the kind has no entries, so a bold heading never appears without the bullet
 * items that follow it.
 */
private fun pdfParagraphsList(card: EmergencyCard, label: String, kind: EntryKind): List<CharSequence> {
    val items = card.entries(kind).map { pdfParagraphsBullet(entryLine(it)) }
    if (items.isEmpty()) return emptyList()
    val heading = SpannableStringBuilder("$label :").apply {
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return listOf(heading) + items
}
