package com.valtatix.app.domain

import com.valtatix.app.data.DoseLog
import com.valtatix.app.data.Medication
import java.time.LocalDate
import java.time.LocalDateTime

/** Retire les doses déjà enregistrées via un journal (peu importe le statut). */
fun List<ScheduledDose>.withoutLogged(logs: List<DoseLog>): List<ScheduledDose> {
    // Dates and times are included in the key, so a log only removes the one matching slot,
    // whatever its status.
    val loggedKeys = logs.map { DoseKey(it.medicationId, it.date, it.time) }.toHashSet()
    return filterNot { it.key in loggedKeys }
}

/** Un médicament est il prévu à cette date (fenêtre de dates + jour de semaine) ? */
fun Medication.isActiveOn(date: LocalDate): Boolean =
    !date.isBefore(startDate) &&
        (endDate == null || !date.isAfter(endDate)) &&
        date.dayOfWeek in days

/** Toutes les doses prévues (tous médicaments) pour une date, triées par heure puis par nom. */
fun dosesOn(medications: List<Medication>, date: LocalDate): List<ScheduledDose> =
    medications.filter { it.isActiveOn(date) }
        .flatMap { med -> med.times.map { ScheduledDose(med, date, it) } }
        .sortedWith(compareBy({ it.time }, { it.medication.name.lowercase() }))

/** Prochain instant après [after] où ce médicament doit être pris, ou null. */
fun Medication.nextDoseAfter(after: LocalDateTime): LocalDateTime? {
    // Searching before the start date is pointless, so the first candidate day is the later of the
    // two.
    val searchFrom = maxOf(after.toLocalDate(), startDate)
    // Eight consecutive days cover every weekday once, plus today again for slots later in the
    // week cycle.
    for (offset in 0..7) {
        val date = searchFrom.plusDays(offset.toLong())
        // Once past the end date no later day can be active, so the search stops early.
        if (endDate != null && date.isAfter(endDate)) return null
        if (!isActiveOn(date)) continue
        val slots = times.sorted().map { LocalDateTime.of(date, it) }
        // Slots are sorted, so the first one strictly after the instant is the earliest; a slot
        // equal to it is skipped.
        slots.firstOrNull { it.isAfter(after) }?.let { return it }
    }
    return null
}

/** Prochaine alerte parmi tous les médicaments actifs (null si aucun). */
fun nextReminder(medications: List<Medication>, after: LocalDateTime): LocalDateTime? =
    medications.mapNotNull { it.nextDoseAfter(after) }.minOrNull()
