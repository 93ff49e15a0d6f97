package com.valtatix.app.ui.legal

/** A rendered block. Headings carry their level. */
sealed interface LegalBlock {
    /**
     * Only levels 1 and 2 are produced by parseLegal.
     */
    data class Heading(val level: Int, val text: String) : LegalBlock
    data class Paragraph(val text: String) : LegalBlock
    data class Bullet(val text: String) : LegalBlock
    /** Unmapped content, kept as is. */
    data class Raw(val text: String) : LegalBlock
}
