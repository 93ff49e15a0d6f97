package com.valtatix.app.ui.emergency

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.valtatix.app.data.EmergencyProfile
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.HeartPulseBadge
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.components.staggeredEntrance
import java.time.LocalDate

/** EN-TÊTE : retour, badge cœur animé d'un battement continu, titre et bouton d'édition. */
@Composable
private fun Header(onBack: () -> Unit, onEdit: () -> Unit) {
    // Pulsation de cœur continue (paire lub-dub puis pause) appliquée au badge.
    val pulse = rememberInfiniteTransition(label = "sos-heart")
    // Start and target are both 1f, so only the keyframes move the scale. Each 1200 ms cycle peaks
    // at 1.15 (120 ms) and 1.10 (380 ms), then rests at 1f from 560 ms to 1200 ms.
    val beat by pulse.animateFloat(
        1f,
        1f,
        animationSpec = infiniteRepeatable(
            keyframes {
                durationMillis = 1200
                1.15f at 120
                1f at 260      // lub
                1.10f at 380
                1f at 560      // dub, puis pause
            },
        ),
        label = "sos-beat",
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour") }
        // Scaling in graphicsLayer applies at draw time without changing the measured size, so the
        // beat never shifts the title or the edit button.
        HeartPulseBadge(size = 40.dp, modifier = Modifier.graphicsLayer {
            scaleX = beat
            scaleY = beat
        })
        Spacer(Modifier.width(10.dp))
        // The weight takes the remaining width and pushes the edit button to the row's end.
        Text("Fiche d'urgence", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, contentDescription = "Modifier ma fiche") }
    }
}

/** ÉTAT VIDE : aucune donnée saisie encore — invite à remplir la fiche. */
@Composable
private fun EmptyCard(onEdit: () -> Unit) {
    DepthCard(modifier = Modifier.fillMaxWidth().staggeredEntrance(0)) {
        Text("Votre fiche est vide", style = MaterialTheme.typography.titleMedium)
        Text(
            "Remplissez-la pour que les secours aient l'essentiel : allergies, groupe sanguin, traitements, personnes à prévenir…",
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(vertical = 10.dp),
        )
        PushButton(
            text = "Remplir ma fiche",
            onClick = onEdit,
            modifier = Modifier.fillMaxWidth(),
            depthColor = MaterialTheme.colorScheme.primary,
            icon = Icons.Filled.Edit,
        )
    }
}

/** 1. Identité & contact. */
@Composable
private fun IdentityCard(card: EmergencyCard, today: LocalDate) {
    val p: EmergencyProfile = card.profile
    // Index 0, like the empty card; only one of the two is shown, so each enters first.
    DepthCard(modifier = Modifier.fillMaxWidth().staggeredEntrance(0)) {
        Text(
            buildString {
                append(p.displayName)
                // When age(today) returns null, the name is shown without an age suffix.
                p.age(today)?.let { append(", $it ans") }
            },
            style = MaterialTheme.typography.titleLarge,
        )
        // The vitals line appears when at least one of birth date, weight or height is filled in.
        if (p.dateOfBirth.isNotBlank() || p.weightKg.isNotBlank() || p.heightCm.isNotBlank()) {
            Text(vitalsLine(p), style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 4.dp))
        }
        // The blood type line is always shown, even when the field is empty.
        Text(
            "Groupe sanguin : " + bloodTypeLabel(p.bloodType.orEmpty()),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(top = 10.dp),
        )
        if (p.preferredLanguage.isNotBlank()) {
            Text(
                "Langue préférée : ${LanguageProvider.langueLabel(p.preferredLanguage.orEmpty())}",
                style = MaterialTheme.typography.labelLarge,
            )
        }
        if (p.notes.isNotBlank()) {
            Text(p.notes.orEmpty(), style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 8.dp))
        }
        // With no contacts the line is still shown as "non renseigné", so responders see the field
        // was not filled rather than missing.
        if (card.contacts.isEmpty()) {
            Text(
                "Contact à prévenir : non renseigné",
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(top = 8.dp),
            )
        } else {
            Text(
                "Contacts à prévenir : ${card.contacts.size}",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(top = 10.dp),
            )
            card.contacts.forEach { c ->
                val role = roleLabel(c.role.orEmpty()).takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()
                Text(
                    "${c.displayName}$role — ${c.displayPhone}",
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(top = 6.dp),
                )
                // Contacts with no follow-up summary get no extra line.
                c.followupSummary()?.let { Text(it, style = MaterialTheme.typography.labelLarge) }
            }
        }
        // The whole doctor block, including the doctor contact, shows only when the organization
        // is filled in. A doctor contact without an organization is not displayed.
        if (p.medicalOrganization.isNotBlank()) {
            Text(
                "Médecin traitant : ${p.displayDoctorName} · ${p.medicalOrganization.orEmpty()}",
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(top = 8.dp),
            )
            if (p.doctorContact.isNotBlank()) Text("Contact médecin : ${p.displayDoctorContact}", style = MaterialTheme.typography.bodyLarge)
        }
        if (p.insuranceOrganization.isNotBlank()) {
            Text(
                "Assurance : ${p.insuranceOrganization.orEmpty()} · Dossier ${p.displayInsuranceCard}",
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        // Shown on its own, independent of the insurance organization.
        if (p.carteMut.isNotBlank()) {
            Text("Carte mutuelle : ${p.carteMut.orEmpty()}", style = MaterialTheme.typography.bodyLarge)
        }
    }
}
