/*
 * Stand-in, not the app: Robolectric has no PDF backend (PdfDocument.startPage throws "document is
 * closed!"). This shadow gives each page a real bitmap that the app's code draws on, and writeTo
 * hands those pages to Apache PDFBox, one image per page. Registered in robolectric.properties.
 */
package com.valtatix.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @RealObject
    private lateinit var realDocument: PdfDocument

    private val pages = mutableListOf<Bitmap>()
    private var closed = false

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        pages += bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        // The platform's finishPage also throws when the page is not the current one or is already
        // finished, and its startPage throws while a page is open; this stub checks only that the
        // document is open.
        check(!closed) { "document is closed!" }
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        PDDocument().use { document ->
            for (bitmap in pages) {
                val page = PDPage(PDRectangle(bitmap.width.toFloat(), bitmap.height.toFloat()))
                document.addPage(page)
                val image = LosslessFactory.createFromImage(document, bitmap.toBufferedImage())
                PDPageContentStream(document, page).use {
                    it.drawImage(image, 0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                }
            }
            document.save(out)
        }
    }

    @Implementation
    fun close() {
        closed = true
        // The real document's guard reports a leak unless it is closed.
        ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField<Any>(realDocument, "mCloseGuard"), "close")
    }

    private fun Bitmap.toBufferedImage(): BufferedImage {
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        return BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply {
            setRGB(0, 0, this@toBufferedImage.width, this@toBufferedImage.height, pixels, 0, this@toBufferedImage.width)
        }
    }
}
