package com.valtatix.app.ui.emergency

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.domain.isSerious
import com.valtatix.app.emergency.allergyLine
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.RoundBadge
import com.valtatix.app.ui.components.staggeredEntrance

/**
 * One shared red keeps the allergy title, allergy lines and blood-group badge the same colour.
 */
private val UrgentRed = Color(0xFFB71C1C)

@Composable
private fun AllergyCard(allergies: List<EmergencyEntry>) {
    DepthCard(Modifier.fillMaxWidth()) {
        Text("⚠️ ALLERGIES", color = UrgentRed, style = MaterialTheme.typography.titleMedium)
        // The allergy card is always drawn, even when the list is empty, so this placeholder makes
        // the absence of allergies explicit.
        if (allergies.isEmpty()) {
            Text(
                "Aucune allergie renseignée",
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        for (entry in allergies) {
            Text(
                entry.allergyLine(),
                modifier = Modifier.padding(top = 6.dp),
                color = UrgentRed,
                // Serious allergies stand out in bold.
                fontWeight = if (entry.isSerious()) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

@Composable
private fun BloodCard(label: String?) {
    // The stagger index 2 places this card's entrance after cards with lower indexes; AllergyCard
    // has no staggeredEntrance, so it shows immediately.
    DepthCard(Modifier.fillMaxWidth().staggeredEntrance(2)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🩸 Groupe sanguin", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // A null label shows the "Non renseigné" text instead of the badge; an empty string
            // still draws a blank red badge.
            if (label != null) {
                RoundBadge(UrgentRed, size = 76.dp) {
                    Text(label, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black)
                }
            } else {
                Text(
                    "Non renseigné",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}

@Composable
private fun InfoCard(
    title: String,
    lines: List<String>,
    index: Int,
    emptyText: String? = null,
    tint: Color = MaterialTheme.colorScheme.surface
) {
    // Nothing to show and no placeholder text: the card is left out.
    if (lines.isEmpty() && emptyText == null) return
    // Unlike AllergyCard, this card returns early when it has nothing to show, so a caller passing
    // an empty list and no emptyText gets no card at all.
    DepthCard(Modifier.fillMaxWidth().staggeredEntrance(index), color = tint) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // The early return above guarantees emptyText is non-null here when lines is empty, so the
        // let always renders the placeholder.
        if (lines.isEmpty()) {
            emptyText?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        } else {
            lines.forEach { Text(it, style = MaterialTheme.typography.bodyLarge) }
        }
    }
}
