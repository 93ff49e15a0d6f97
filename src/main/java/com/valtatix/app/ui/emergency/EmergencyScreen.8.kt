package com.valtatix.app.ui.emergency

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.YesNo
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.emergency.entryLine
import com.valtatix.app.emergency.label
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.components.staggeredEntrance

@Composable
private fun HistoryCard(card: EmergencyCard) {
    val profile = card.profile
    // Each label is paired with its entry kind, and kinds with no entries are dropped, so an empty
    // group never prints a lone heading.
    val groups = listOf(
        "Opérations" to EntryKind.SURGERY,
        "Hospitalisations" to EntryKind.HOSPITALIZATION,
        "Implants et appareils" to EntryKind.IMPLANT,
        "Vaccins" to EntryKind.VACCINE,
    ).map { (label, kind) ->
        label to card.entries(kind).map { entryLine(it) }
    }.filter { it.second.isNotEmpty() }
    // UNSPECIFIED counts as no answer, so the pregnancy line is shown only for an explicit status.
    val pregnancy = profile.pregnancy.takeIf { it != YesNo.UNSPECIFIED }
    // Nothing to show: no history entries and no declared pregnancy status
    if (groups.isEmpty() && pregnancy == null) return

    // The entrance index 7 places this card in the screen's staggered animation sequence.
    DepthCard(modifier = Modifier.fillMaxWidth().staggeredEntrance(7)) {
        Text("🩺 Antécédents", style = MaterialTheme.typography.titleMedium)
        for ((label, lines) in groups) {
            Text(label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(top = 8.dp))
            for (line in lines) {
                Text("• $line", style = MaterialTheme.typography.bodyLarge)
            }
        }
        // Details are trimmed and appended after a dash only when something is left; blank details
        // add nothing.
        pregnancy?.let { status ->
            val details = profile.pregnancyDetails.trim().takeIf { it.isNotEmpty() }?.let { " — $it" } ?: ""
            Text("Grossesse en cours : ${status.label}$details",
                modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.bodyLarge)
        }
    }
}

/**
 * Groups the three export actions; all of them are disabled together while busy so only one export
 * runs at a time.
 */
@Composable
private fun ExportCard(busy: Boolean, onImage: () -> Unit, onShare: () -> Unit, onPrint: () -> Unit) {
    DepthCard(modifier = Modifier.fillMaxWidth()) {
        Text("📤 Exporter ma fiche", style = MaterialTheme.typography.titleMedium)
        Text("Créés sur ce téléphone, uniquement quand vous le demandez.",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        PushButton("🖼️ Image pour l'écran verrouillé", onImage, Modifier.fillMaxWidth(),
            MaterialTheme.colorScheme.primary, enabled = !busy)
        Spacer(Modifier.height(10.dp))
        PushButton("Partager le PDF complet", onShare, Modifier.fillMaxWidth(),
            MaterialTheme.colorScheme.primary, icon = Icons.Filled.Share, enabled = !busy)
        Spacer(Modifier.height(10.dp))
        PushButton("🖨️ Imprimer le PDF", onPrint, Modifier.fillMaxWidth(),
            MaterialTheme.colorScheme.primary, enabled = !busy)
    }
}

/**
 * Shows the rendered emergency image in a dialog; the save and wallpaper buttons are disabled
 * while busy so an export cannot start twice.
 */
@Composable
private fun PreviewDialog(bitmap: Bitmap, busy: Boolean, onGallery: () -> Unit, onWallpaper: () -> Unit, onDismiss: () -> Unit) {
    // Keyed on the bitmap so the conversion runs again only when a different bitmap is passed, not
    // on every recomposition.
    val image = remember(bitmap) { bitmap.asImageBitmap() }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Aperçu de l'image d'urgence", style = MaterialTheme.typography.titleMedium)
            // The aspect ratio comes from the bitmap itself, so a tall lock-screen image keeps its
            // proportions; heightIn then caps it at 420dp, and Fit scales it down inside that box
            // without cropping.
            Image(painter = BitmapPainter(image), contentDescription = "Aperçu",
                modifier = Modifier.fillMaxWidth().aspectRatio(bitmap.width.toFloat() / bitmap.height).heightIn(max = 420.dp),
                contentScale = ContentScale.Fit)
            // Buttons fill the width, so the End alignment only affects the Close text button.
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
                PushButton("📷 Enregistrer dans la galerie", onGallery,
                    enabled = !busy, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                PushButton("🖼️ Définir comme fond d'écran", onWallpaper,
                    enabled = !busy, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(4.dp))
                TextButton(onClick = onDismiss) { Text("Fermer") }
            }
        }
    }
}
