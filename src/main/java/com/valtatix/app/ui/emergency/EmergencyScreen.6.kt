package com.valtatix.app.ui.emergency

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valtatix.app.data.EntryKind
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.staggeredEntrance

@Composable
private fun ColumnScope.InfoCardContent(title: String, lines: List<String>, emptyText: String?) {
    Text(title, style = MaterialTheme.typography.titleMedium)
    // The placeholder appears only when there are no lines and a text was given; passing null
    // shows just the title.
    if (lines.isEmpty() && emptyText != null) {
        Text(
            emptyText,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
    lines.forEach { line ->
        Text(line, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 6.dp))
    }
}

/**
 * Les contacts utiles, dans un seul périmètre : ceux ajoutés en libre ET les
 * « points clés » du profil (médecin traitant, pharmacie, personne de
 * confiance). Chaque entrée montre son rôle et un bouton « Appeler » qui ouvre
 * la numérotation. Rien n'est affiché s'il n'y a aucun contact.
 */
@Composable
private fun ContactsCard(card: EmergencyCard, onCall: (String) -> Unit) {
    /** Une personne à appeler, qu'elle soit issue du profil ou ajoutée en libre. */
    data class Person(val name: String, val role: String, val phone: String)

    /** Rôle affiché : les parties non vides, nettoyées, séparées par un tiret cadratin. */
    fun role(vararg parts: String): String = parts
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString(" \u2014 ")

    val profile = card.profile
    // Order is fixed: free-form contacts first, then doctor, pharmacy and trusted person, each
    // added at most once.
    val people = buildList {
        card.entries(EntryKind.CONTACT).forEach { entry ->
            add(Person(
                name = entry.label.trim().ifEmpty { "Contact" },
                role = entry.detail.trim(),
                phone = entry.phone.trim(),
            ))
        }
        // A profile contact is listed when either the name or the phone is filled in; a missing
        // name falls back to the role label so the row never has an empty title.
        if (profile.doctorName.isNotBlank() || profile.doctorPhone.isNotBlank()) {
            add(Person(
                name = profile.doctorName.trim().ifEmpty { "Médecin traitant" },
                role = role("Médecin traitant", profile.doctorDetails),
                phone = profile.doctorPhone.trim(),
            ))
        }
        if (profile.pharmacyName.isNotBlank() || profile.pharmacyPhone.isNotBlank()) {
            add(Person(
                name = profile.pharmacyName.trim().ifEmpty { "Pharmacie" },
                role = role("Pharmacie habituelle", profile.pharmacyDetails),
                phone = profile.pharmacyPhone.trim(),
            ))
        }
        if (profile.trustedPersonName.isNotBlank() || profile.trustedPersonPhone.isNotBlank()) {
            add(Person(
                name = profile.trustedPersonName.trim().ifEmpty { "Personne de confiance" },
                role = "Personne de confiance",
                phone = profile.trustedPersonPhone.trim(),
            ))
        }
    }
    // With no contact at all the whole card is skipped, title included, instead of showing an
    // empty section.
    if (people.isEmpty()) return

    // Index 6 sets this card's place in the staggered entrance sequence of the screen.
    DepthCard(
        modifier = Modifier.fillMaxWidth().staggeredEntrance(6),
    ) {
        Text("Contacts utiles", style = MaterialTheme.typography.titleMedium)
        people.forEach { person ->
            Column(modifier = Modifier.padding(top = 8.dp)) {
                Text(person.name, style = MaterialTheme.typography.labelLarge)
                // An empty role adds no line, so role("Médecin traitant", "") gives just "Médecin
                // traitant" and blank free-form details leave no gap.
                if (person.role.isNotEmpty()) {
                    Text(
                        person.role,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The call chip appears only when a phone number is present; a profile entry kept
                // for its name alone still lists the person, without a button.
                if (person.phone.isNotEmpty()) AssistChip(
                    onClick = { onCall(person.phone) },
                    label = { Text("Appeler ${person.phone}") },
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}
