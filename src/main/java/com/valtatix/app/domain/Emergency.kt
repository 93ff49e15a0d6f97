package com.valtatix.app.domain

import com.valtatix.app.data.BloodGroup
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.Medication
import com.valtatix.app.data.Rhesus
import com.valtatix.app.data.Severity
import java.time.LocalDate
import java.time.Period

/** Age on [today] as a Period. */
fun ageOn(birthDate: LocalDate, today: LocalDate): Period =
    Period.between(birthDate, today)

/**
 * Blood group as the responder reads it: "O+", "AB−" (U+2212).
 * Unknown group or rhesus degrades gracefully — a partial "O" or
 * "Rh+"; null when both are unknown.
 */
fun bloodLabel(group: BloodGroup, rhesus: Rhesus): String? {
    val sign = when (rhesus) {
        Rhesus.POSITIVE -> "+"
        // U+2212 is the minus sign, used instead of a hyphen.
        Rhesus.NEGATIVE -> "\u2212"
        Rhesus.UNKNOWN -> ""
    }
    return when {
        // Both unknown yields null rather than an empty label.
        group == BloodGroup.UNKNOWN && sign.isEmpty() -> null
        // With only the rhesus known, "Rh" is prefixed so a lone "+" is still readable, e.g.
        // "Rh+".
        group == BloodGroup.UNKNOWN -> "Rh$sign"
        else -> group.name + sign
    }
}

/** Severe enough to always travel with the card (red section). */
val EmergencyEntry.isSerious: Boolean
    get() = severity == Severity.SEVERE || severity == Severity.LIFE_THREATENING

/**
 * The treatments a holder is currently on: everything not archived
 * whose end date, if any, is not before [today].
 */
fun currentTreatments(
    medications: List<Medication>,
    today: LocalDate,
): List<Medication> = medications.filter { !it.archived && it.endDate?.isBefore(today) != true }
