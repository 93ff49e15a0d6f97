/*
 * Loads the asset files of a LegalDoc off the main thread into a list of LegalBlock values and
 * renders them in one card below a header. Loading restarts whenever doc changes. While nothing
 * has loaded, only the header is drawn. Inline text passes through legalText, which handles bold
 * markers and highlights PLACEHOLDER matches. Raw blocks go through reflow instead.
 */
package com.valtatix.app.ui.legal

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.staggeredEntrance
import com.valtatix.app.ui.settings.ScrollingPage
import com.valtatix.app.ui.settings.SubScreenHeader
import com.valtatix.app.ui.theme.StatusColors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gebündelte In-App-Dokumente (assets/legal).
 * Die Dateien eines Dokuments werden in Reihenfolge angehängt und als formatierte,
 * kartenbasierte Abschnitte gerendert: .md-Dateien werden geparst, alle anderen
 * als Rohtext angezeigt.
 */
@Composable
fun LegalScreen(
    contentPadding: PaddingValues,
    doc: LegalDoc,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // The initial null marks the not-yet-loaded state. The doc key restarts the loader when a
    // different document is passed.
    val blocks by produceState<List<LegalBlock>?>(null, doc) {
        // Asset reads run on the IO dispatcher so that disk access stays off the composition
        // thread.
        value = withContext(Dispatchers.IO) {
            buildList {
                doc.files.forEach { file ->
                    val raw = context.assets.open("legal/$file")
                        .bufferedReader().use { it.readText() }
                    // Blocks are appended in file order. For example, files a.md and b.txt yield
                    // the parsed blocks of a.md followed by a single Raw block holding b.txt.
                    if (file.endsWith(".md")) addAll(parseLegal(raw)) else add(LegalBlock.Raw(raw))
                }
            }
        }
    }
    ScrollingPage(contentPadding) {
        SubScreenHeader("${doc.emoji} ${doc.title}", onBack)
        // While blocks is still null, the page stops after the header, so no empty card is drawn.
        val content = blocks ?: return@ScrollingPage
        // Der Seitentitel ist schon der Screen-Header — den Titel-H1 unterdrücken.
        val shown = content.dropWhile { it is LegalBlock.Heading && it.level == 1 }
        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(0)) {
            shown.forEach { block ->
                when (block) {
                    is LegalBlock.Heading -> Text(
                        legalText(block.text),
                        modifier = Modifier.padding(top = 18.dp, bottom = 4.dp),
                        color = MaterialTheme.colorScheme.primary,
                        style = if (block.level == 1) MaterialTheme.typography.titleLarge
                        else MaterialTheme.typography.titleMedium,
                    )
                    is LegalBlock.Paragraph -> Text(
                        legalText(block.text),
                        modifier = Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    is LegalBlock.Bullet -> Row(Modifier.padding(start = 4.dp, top = 6.dp)) {
                        Text("•  ", style = MaterialTheme.typography.bodyLarge)
                        Text(legalText(block.text), style = MaterialTheme.typography.bodyLarge)
                    }
                    is LegalBlock.Raw -> Text(
                        reflow(block.text),
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 14.sp, lineHeight = 19.sp,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Rendert Treffer von [PLACEHOLDER] farbig hinterlegt und fett;
 * Text zwischen `**` wird fett gesetzt.
 */
@Composable
private fun legalText(text: String): AnnotatedString {
    // The highlight is the partial status color at 35 percent alpha.
    val fill = StatusColors.partial.copy(alpha = 0.35f)
    return buildAnnotatedString {
        // Splitting on the double-asterisk marker makes odd-indexed parts bold. "a **b** c" gives
        // ["a ", "b", " c"], and only "b" is bold. An unclosed marker in "a **b" leaves "b" bold
        // to the end.
        text.split("**").forEachIndexed { index, part ->
            val strong = index % 2 == 1
            // cursor marks where the text after the previous match begins. Placeholder matches are
            // always bold and highlighted, whatever the part's strong flag.
            var cursor = 0
            for (match in PLACEHOLDER.findAll(part)) {
                appendPart(part.substring(cursor, match.range.first), strong)
                withStyle(SpanStyle(fontWeight = FontWeight.Bold, background = fill)) {
                    append(match.value)
                }
                // range.last is inclusive, so adding one moves past the match.
                cursor = match.range.last + 1
            }
            // Appends the text after the last match, or the whole part when there is no match.
            appendPart(part.substring(cursor), strong)
        }
    }
}

/**
 * Wraps the text in a bold span only when strong is set.
 */
private fun AnnotatedString.Builder.appendPart(part: String, strong: Boolean) {
    if (strong) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(part) }
    else append(part)
}
