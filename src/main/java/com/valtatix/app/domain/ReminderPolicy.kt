package com.valtatix.app.domain

import com.valtatix.app.data.Medication
import com.valtatix.app.data.SortOrder
import java.time.LocalDateTime
import java.time.LocalTime

/** Prochain rappel de répétition, ou null quand le cycle est terminé. */
fun nextRepeatAt(alertAt: LocalDateTime, attempt: Int, everyMinutes: Int, maxRepeats: Int): LocalDateTime? =
    if (attempt < maxRepeats) alertAt.plusMinutes(everyMinutes.toLong()) else null

/** Titre de notification adapté au numéro de tentative (initial vs répétition). */
fun reminderTitle(medication: Medication, attempt: Int, maxRepeats: Int): String =
    if (attempt == 0) "${medication.icon} C'est l'heure : ${medication.name}"
    else "${medication.icon} Rappel ${attempt + 1}/${maxRepeats + 1} : ${medication.name}"

/** Trie les médicaments selon l'ordre choisi. NAME : alphabétique ; TIME : prise la plus tôt, puis nom. */
fun List<Medication>.sortedFor(order: SortOrder): List<Medication> = when (order) {
    // Lowercasing makes the order case-insensitive, so "aspirine" and "Aspirine" sort together.
    SortOrder.NAME -> sortedBy { it.name.lowercase() }
    SortOrder.TIME -> {
        // A medication with no times has a null first time and goes after all timed ones.
        val firstTime = compareBy<Medication, LocalTime?>(nullsLast()) { it.times.minOrNull() }
        sortedWith(Comparator { a, b ->
            val byTime = firstTime.compare(a, b)
            // Equal earliest times fall back to the case-insensitive name, so the order does not
            // depend on input order.
            if (byTime != 0) byTime else a.name.lowercase().compareTo(b.name.lowercase())
        })
    }
}
