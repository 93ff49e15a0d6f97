package com.valtatix.app.ui.legal

/** Matches "[À COMPLÉTER ...]" markers left in the texts. */
val PLACEHOLDER = Regex("\\[À COMPLÉTER[^\\]]*]")

/**
 * Anchored with ^ because contains() is used; a line starting "*", "12." or "(b)" followed by
 * whitespace keeps its break.
 */
private val LIST_ITEM = Regex("^(\\*|\\d+\\.|\\([a-z]\\))\\s")

/** Parse les documents juridiques markdown en blocs affichables. */
fun parseLegal(text: String): List<LegalBlock> {
    val blocks = mutableListOf<LegalBlock>()
    val paragraph = StringBuilder()
    fun flush() {
        if (paragraph.isNotBlank()) blocks += LegalBlock.Paragraph(paragraph.toString().trim())
        paragraph.clear()
    }
    for (rawLine in text.lines().map { it.trimEnd() }) {
        when {
            rawLine.isBlank() -> flush()
            // The "## " check must come before "# ", since a "#" line with a longer prefix would
            // otherwise be read as level 1; "###" and deeper fall through as paragraph text.
            rawLine.startsWith("## ") -> { flush(); blocks += LegalBlock.Heading(2, rawLine.removePrefix("## ").trim()) }
            rawLine.startsWith("# ") -> { flush(); blocks += LegalBlock.Heading(1, rawLine.removePrefix("# ").trim()) }
            rawLine.startsWith("- ") -> { flush(); blocks += LegalBlock.Bullet(rawLine.removePrefix("- ").trim()) }
            else -> {
                // Lines of one paragraph are joined with single spaces, so "a\nb" gives "a b".
                if (paragraph.isNotEmpty()) paragraph.append(' ')
                paragraph.append(rawLine.trim())
            }
        }
    }
    // Without this final flush, a text not ending in a blank line would lose its last paragraph.
    flush()
    return blocks
}

/**
 * Reflow a plain text: blank lines separate paragraphs, the trimmed lines
 * of a paragraph are joined, except lines starting a list item, which keep
 * their break.
 */
fun reflow(text: String): String = text.trim().split(Regex("\\n\\s*\\n")).joinToString("\n\n") { paragraph ->
    val out = mutableListOf<String>()
    paragraph.lines().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
        if (out.isEmpty() || line.contains(LIST_ITEM)) out += line
        else out[out.lastIndex] = out.last() + " " + line
    }
    out.joinToString("\n")
}
