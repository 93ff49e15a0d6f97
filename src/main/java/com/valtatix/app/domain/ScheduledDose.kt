package com.valtatix.app.domain

import com.valtatix.app.data.Medication
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/** Une prise prévue pour un médicament à une date/heure donnée. */
data class ScheduledDose(
    val medication: Medication,
    val date: LocalDate,
    val time: LocalTime,
) {
    /**
     * Computed on each access from the date and time.
     */
    val dateTime: LocalDateTime get() = LocalDateTime.of(date, time)
    /**
     * Same key shape as the one built from logs, so a dose and its log compare equal.
     */
    val key: DoseKey get() = DoseKey(medication.id, date, time)
}
