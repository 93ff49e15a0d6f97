package com.valtatix.app.ui.emergency

import androidx.compose.foundation.Spacer
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.EmergencyProfile
import com.valtatix.app.data.Sex
import com.valtatix.app.data.YesNo
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.emergency.bodyLine
import com.valtatix.app.emergency.birthLine
import com.valtatix.app.emergency.getLabel
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.staggeredEntrance
import java.time.LocalDate

private val UrgentRed = Color(0xFFB71C1C)
private val AlertBackground = Color(0xFFFFEBEE)

@Composable
private fun AllergyCard(allergies: List<EmergencyEntry>) {
    // The red border and tinted background keep allergies visually apart from the identity card
    // that shares the same entrance step.
    DepthCard(
        modifier = Modifier.fillMaxWidth().staggeredEntrance(1)
            .border(3.dp, UrgentRed, RoundedCornerShape(24.dp)),
        color = AlertBackground,
    ) {
        Text("⚠️ ALLERGIES", style = MaterialTheme.typography.headlineSmall, color = UrgentRed)
        allergies.forEach { entry -> Text("• ${entry.name}", style = MaterialTheme.typography.titleLarge) }
    }
}

@Composable
private fun IdentityCard(profile: EmergencyProfile, card: EmergencyCard, today: LocalDate) {
    DepthCard(modifier = Modifier.fillMaxWidth().staggeredEntrance(1)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val photo = profile.photoFile
            // Without a photo the spacer is skipped too, so the name starts flush at the left
            // edge.
            if (photo != null) {
                PhotoAvatar(photo, size = 96.dp)
                Spacer(Modifier.width(16.dp))
            }
            // Only an empty name gets the placeholder; a name made of spaces is shown as is.
            Text(
                "${card.fullName.ifEmpty { "Nom non renseigné" }}",
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(6.dp))
        val birth = profile.birthDate
        // The birth line is shown only when a birth date is set; sex and today are passed for the
        // text it builds.
        if (birth != null) {
            Text(birthLine(birth, profile.sex, today), style = MaterialTheme.typography.bodyLarge)
        }
        // Null parts are dropped before joining, so an unspecified sex with no height or weight
        // yields an empty string and the line is skipped below.
        val physical = listOfNotNull(
            profile.sex.takeIf { it != Sex.UNSPECIFIED }?.getLabel(),
            bodyLine(profile.heightCm, profile.weightKg),
        ).joinToString(" · ")
        if (physical.isNotEmpty()) Text(physical, style = MaterialTheme.typography.bodyLarge)
        // Languages are checked with isNotBlank and trimmed, so padding typed around the value
        // never shows.
        if (profile.languages.isNotBlank()) {
            Text("Langue(s) : ${profile.languages.trim()}", style = MaterialTheme.typography.bodyLarge)
        }
        if (profile.pregnancy == YesNo.YES) {
            Spacer(Modifier.height(10.dp))
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = AlertBackground) {
                // A blank or whitespace-only detail adds nothing, so the banner never ends in a
                // dangling dash; "  twins " becomes " — twins".
                val extra = profile.pregnancyDetails.trim().let { if (it.isEmpty()) "" else " — $it" }
                Text(
                    "🤰 Grossesse en cours$extra",
                    modifier = Modifier.padding(12.dp),
                    color = UrgentRed,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}
