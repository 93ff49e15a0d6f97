/*
 * Holds the medication editor's state as text fields and flags, checks it, and converts it to and
 * from Medication. from fills a form from a stored Medication, and the editor changes it through
 * copies such as withTime. validationError should return null before toMedication is called,
 * because toMedication calls stock.toInt(), which throws when trackStock is set and stock is not a
 * number.
 */
package com.valtatix.app.ui.edit

import com.valtatix.app.data.Medication
import com.valtatix.app.ui.theme.MedIcons
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

/** Champs du formulaire, avec les regles de validation. */
data class MedicationForm(
    val name: String = "",
    val dose: String = "",
    val colorIndex: Int = 0,
    val icon: String = MedIcons.first(),
    val times: List<LocalTime> = listOf(LocalTime.of(8, 0)),
    val days: Set<DayOfWeek> = DayOfWeek.entries.toSet(),
    val startDate: LocalDate = LocalDate.now(),
    val endDate: LocalDate? = null,
    val notes: String = "",
    val trackStock: Boolean = false,
    val stock: String = "",
    val unitsPerDose: String = "1",
    val lowStockThreshold: String = "5"
) {
    /** Message d'erreur a afficher a la validation, ou null si tout est valide. */
    fun validationError(): String? = when {
        // Checks run in order and only the first failing rule's message is returned.
        name.isBlank() -> "Indiquez le nom du médicament."
        times.isEmpty() -> "Ajoutez au moins un horaire de prise."
        days.isEmpty() -> "Choisissez au moins un jour de prise."
        // An end date equal to the start date passes, since isBefore is strict.
        endDate != null && endDate.isBefore(startDate) -> "La date de fin doit être après la date de début."
        trackStock && stock.toIntOrNull() == null -> "Indiquez le nombre d'unités en stock."
        // Blank or non-numeric text counts as 0, so "abc" fails just like "0".
        trackStock && (unitsPerDose.toIntOrNull() ?: 0) < 1 -> "Indiquez au moins 1 unité par prise."
        trackStock && lowStockThreshold.toIntOrNull() == null -> "Indiquez le seuil d'alerte du stock."
        else -> null
    }

    /**
     * Keeps times unique and ordered: adding 07:30 to [08:00, 12:00] gives [07:30, 08:00, 12:00],
     * and adding 08:00 changes nothing.
     */
    fun withTime(time: LocalTime) = copy(times = (times + time).distinct().sorted())

    /**
     * Unparseable unitsPerDose and threshold fall back to 1 and 5, even when stock is not tracked.
     */
    fun toMedication(id: Long): Medication =
        Medication(
            id = id,
            name = name.trim(),
            dose = dose.trim(),
            colorIndex = colorIndex,
            icon = icon,
            times = times.distinct().sorted(),
            days = days,
            startDate = startDate,
            endDate = endDate,
            notes = notes.trim(),
            stock = if (trackStock) stock.toInt() else null,
            unitsPerDose = unitsPerDose.toIntOrNull() ?: 1,
            lowStockThreshold = lowStockThreshold.toIntOrNull() ?: 5
        )

    companion object {
        // trackStock is set exactly when the stored stock is non-null, and a null stock becomes an
        // empty field.
        fun from(med: Medication) = MedicationForm(
            name = med.name,
            dose = med.dose,
            colorIndex = med.colorIndex,
            icon = med.icon,
            times = med.times,
            days = med.days,
            startDate = med.startDate,
            endDate = med.endDate,
            notes = med.notes,
            trackStock = med.stock != null,
            stock = med.stock?.toString() ?: "",
            unitsPerDose = med.unitsPerDose.toString(),
            lowStockThreshold = med.lowStockThreshold.toString()
        )
    }
}
