/*
 * Builds the text of the lock-screen image from an EmergencyCard and the medication list. The
 * profile and entries are turned into display strings with the line helpers of EmergencyText,
 * empty items are dropped, and the result is packed into one LockScreenContent.
 */
package com.valtatix.app.emergency

import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.Medication
import com.valtatix.app.data.Sex
import com.valtatix.app.data.YesNo
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.domain.bloodLabel
import com.valtatix.app.domain.currentTreatments
import java.time.LocalDate

/** Contenu de l’image d’écran verrouillé. */
data class LockScreenContent(
    val name: String,
    val identity: String?,
    val blood: String?,
    val allergies: List<String>,
    val conditions: List<String>,
    val treatments: List<String>,
    val notes: String?,
    val contacts: List<String>,
)

/**
 * Contenu brut de l'écran de verrouillage, calculé depuis la [EmergencyCard].
 * Sert ensuite au rendu du fond d'écran.
 */

internal fun lockScreenContent(card: EmergencyCard, medications: List<Medication>, today: LocalDate): LockScreenContent {
    /**
     * Identity parts are joined, and the join becomes null when it is empty. So a profile with no
     * birth date, unspecified sex and blank languages gives null, not an empty string.
     */
    val profile = card.profile

    // Identité (âge · sexe · langues).
    val identity = listOfNotNull(
        profile.birthDate?.let { ageLabel(it, today) },
        profile.sex.takeIf { it != Sex.UNSPECIFIED }?.label,
        profile.languages.trim().ifEmpty { null }?.let { "parle $it" },
    ).joinToString(" · ").ifEmpty { null }

    /**
     * Pregnancy comes first, then conditions, then implants. Labels are trimmed so blank ones are
     * removed by the filter below.
     */
    val conditions = buildList {
        if (profile.pregnancy == YesNo.YES) add("Grossesse en cours")
        addAll(card.entries(EntryKind.CONDITION).map { it.label.trim() })
        addAll(card.entries(EntryKind.IMPLANT).map { it.label.trim() })
    }.filter { it.isNotEmpty() }

    /**
     * Each current medication becomes "name dose" with blank parts left out. The free-text
     * otherTreatments is added last, only when it is not blank.
     */
    val treatments = currentTreatments(medications, today).map { m ->
        listOf(m.name, m.dose).map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
    } + listOfNotNull(profile.otherTreatments.trim().ifEmpty { null })

    /**
     * Card contacts come first, then the trusted person, then the doctor. With only a doctor phone
     * "0601", contactLine gives "(médecin traitant) · 0601".
     */
    val contacts = buildList {
        card.entries(EntryKind.CONTACT).forEach { add(contactLine(it.label, it.detail, it.phone)) }
        if (profile.trustedPersonName.isNotBlank() || profile.trustedPersonPhone.isNotBlank()) {
            add(contactLine(profile.trustedPersonName, "personne de confiance", profile.trustedPersonPhone))
        }
        if (profile.doctorName.isNotBlank() || profile.doctorPhone.isNotBlank()) {
            add(contactLine(profile.doctorName, "médecin traitant", profile.doctorPhone))
        }
    }.filter { it.isNotEmpty() }

    return LockScreenContent(
        name = card.fullName,
        identity = identity,
        blood = bloodLabel(profile.bloodGroup, profile.rhesus),
        allergies = card.allergies.map { allergyShortLine(it) }.filter { it.isNotEmpty() },
        conditions = conditions,
        treatments = treatments,
        notes = profile.notesForResponders.trim().ifEmpty { null },
        contacts = contacts,
    )
}
