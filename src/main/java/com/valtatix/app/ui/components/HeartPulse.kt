/*
 * Draws the emergency badge, a heart crossed by a pulse line, by passing the Compose canvas's
 * native canvas to drawHeartPulse from the emergency package. It also uses that badge in the home
 * screen's SOS card, which calls onClick to open the emergency card. PULSE_POINTS gives the pulse
 * polyline as points in a 24-unit box.
 */
package com.valtatix.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valtatix.app.emergency.drawHeartPulse
import com.valtatix.app.ui.theme.StatusColors

/** The pulse line across the heart, as (x, y) points in the heart's 24-unit box. */
val PULSE_POINTS: List<Pair<Float, Float>> = listOf(
    3f to 11f, 8f to 11f, 10f to 7.5f, 12.5f to 15f, 14.5f to 9.5f, 15.5f to 11f, 21f to 11f,
)

/** A red heart crossed by a white pulse line, the emergency card's badge. */
@Composable
fun HeartPulseBadge(size: Dp, modifier: Modifier = Modifier) {
    Canvas(modifier.size(size)) {
        // The badge is drawn from the top-left corner at the smaller side's length, so it stays
        // square and uncut even if the modifier makes the canvas non-square.
        drawIntoCanvas { drawHeartPulse(it.nativeCanvas, 0f, 0f, this.size.minDimension) }
    }
}

/** Today's SOS card: opens the emergency card. */
@Composable
fun EmergencyShortcut(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The tint is the surface colour moved 14% toward the missed-status colour, a light red wash
    // that marks the card.
    DepthCard(
        modifier.fillMaxWidth(),
        onClick = onClick,
        tint = lerp(MaterialTheme.colorScheme.surface, StatusColors.missed, 0.14f),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            HeartPulseBadge(size = 44.dp)
            Spacer(Modifier.width(14.dp))
            // The weight lets the text take the width left by the 44 dp badge and the spacer.
            Column(Modifier.weight(1f)) {
                Text("Fiche d'urgence", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Allergies, groupe sanguin, traitements et contacts pour les secours",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
