package com.valtatix.app.ui.emergency

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.PushButton

private val CallGreen = Color(0xFF1B7F4C)

// Card content of the lock-screen image preview: the image, a privacy warning and the save actions.
@Composable

private fun PreviewDialogCard(
    image: ImageBitmap,
    bitmap: Bitmap,
    onGallery: () -> Unit,
    busy: Boolean,
    onWallpaper: () -> Unit,
    onDismiss: () -> Unit,
) {
    DepthCard(Modifier.fillMaxWidth()) {
        // The column scrolls so the buttons stay reachable on short screens, since a tall image
        // can push them below the card.
        Column(
            Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Image pour l'écran verrouillé", style = MaterialTheme.typography.titleMedium)
            // The aspect ratio comes from the source bitmap, so the preview keeps the image's
            // shape at 55% of the card width. For example, a 1080×2400 bitmap gives 0.45, so the
            // preview is just over twice as tall as it is wide.
            Image(
                bitmap = image,
                contentDescription = "Aperçu de l'image",
                modifier = Modifier
                    .fillMaxWidth(0.55f)
                    .aspectRatio(bitmap.width.toFloat() / bitmap.height)
                    .clip(RoundedCornerShape(16.dp))
                    .align(Alignment.CenterHorizontally),
            )
            // The warning sits above both actions, so it is read before the image is saved
            // anywhere.
            Text(
                "⚠️ Cette image sera visible par toute personne qui prend votre téléphone, " +
                    "sans le déverrouiller. Si la sauvegarde de vos photos est activée " +
                    "(Google Photos…), l'image de la galerie pourra être copiée dans le cloud.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // Both save actions are disabled while busy, so a second save cannot start while one
            // is still running.
            PushButton(
                "Enregistrer dans la galerie",
                onGallery,
                Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                enabled = !busy,
            )
            PushButton(
                "Mettre en fond d'écran verrouillé",
                onWallpaper,
                Modifier.fillMaxWidth(),
                color = CallGreen,
                enabled = !busy,
            )
            // Closing stays enabled even while busy.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("Fermer")
            }
        }
    }
}
