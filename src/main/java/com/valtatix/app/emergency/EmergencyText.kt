package com.valtatix.app.emergency

import com.valtatix.app.data.AllergyType
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.Medication
import com.valtatix.app.data.Severity
import com.valtatix.app.data.Sex
import com.valtatix.app.data.YesNo
import com.valtatix.app.domain.ageOn
import com.valtatix.app.ui.daysLabel
import com.valtatix.app.ui.shortLabel
import com.valtatix.app.ui.timeLabel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * French month names with no leading zero on the day, so 7 March 1994 formats as "7 mars 1994".
 */
private val birthFormat = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRENCH)

/**
 * The quotes make 'à' literal text rather than a pattern letter, giving "7 mars 2024 à 14:32".
 */
private val updatedFormat = DateTimeFormatter.ofPattern("d MMMM yyyy 'à' HH:mm", Locale.FRENCH)

/** Libellé d’un [Sex]. */
val Sex.label get() = when (this) {
    Sex.MALE -> "Masculin"
    Sex.FEMALE -> "Féminin"
    Sex.OTHER -> "Autre"
    Sex.UNSPECIFIED -> "Non renseigné"
}

/** Libellé d’un [YesNo]. */
val YesNo.label get() = when (this) {
    YesNo.YES -> "Oui"
    YesNo.NO -> "Non"
    YesNo.UNSPECIFIED -> "Non renseigné"
}

/** Libellé d’un [AllergyType]. */
val AllergyType.label get() = when (this) {
    AllergyType.MEDICATION -> "Médicament"
    AllergyType.FOOD -> "Aliment"
    AllergyType.OTHER -> "Autre"
}

/** Libellé d’un [Severity]. */
val Severity.label get() = when (this) {
    Severity.MILD -> "Légère"
    Severity.MODERATE -> "Modérée"
    Severity.SEVERE -> "Sévère"
    Severity.LIFE_THREATENING -> "Risque vital"
}

/**
 * Âge au [today] : en années entières (par ex. "32 ans"), ou en mois pour un nourrisson
 * ("8 mois", "moins d'un mois").
 */
fun ageLabel(birthDate: LocalDate, today: LocalDate): String {
    val age = ageOn(birthDate, today)
    return when {
        // Ages of two years or more show years only. Any age from one to just under two years
        // shows "1 an".
        age.years >= 2 -> "${age.years} ans"
        age.years == 1 -> "1 an"
        // Months are only used in the first year, so 8 months shows "8 mois".
        age.months >= 1 -> "${age.months} mois"
        else -> "moins d'un mois"
    }
}

/**
 * Ligne d’âge et de date de naissance, accordée au [sex] déclaré : "32 ans · née le 7 mars 1994"
 * ou "32 ans · né le 7 mars 1994".
 */
fun birthLine(birthDate: LocalDate, sex: Sex, today: LocalDate): String {
    val born = when (sex) {
        Sex.FEMALE -> "née"
        // Any other sex falls back to the neutral form.
        Sex.MALE -> "né"
        else -> "né(e)" // Autre / Non renseigné : forme neutre.
    }
    return "${ageLabel(birthDate, today)} · $born le ${birthDate.format(birthFormat)}"
}

/** Nombre à la française : entier sans décimale, sinon une décimale avec virgule. */
fun decimal(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString()
    else String.format(Locale.FRENCH, "%.1f", value)

/** Ligne de mensurations ("1,82 m · 75,5 kg") : null si ni taille ni poids ne sont renseignés. */
fun bodyLine(heightCm: Int?, weightKg: Double?): String? =
    listOfNotNull(
        heightCm?.let { String.format(Locale.ROOT, "%d,%02d m", it / 100, it % 100) },
        weightKg?.let { "${decimal(it)} kg" },
    ).takeIf { it.isNotEmpty() }?.joinToString(" · ")

/**
 * Ligne d’une allergie : nom (avec le type en minuscules s’il est renseigné), puis la gravité et
 * le détail s’ils sont renseignés, séparés par des tirets cadratins.
 */
fun allergyLine(entry: EmergencyEntry): String {
    // The type is lowercased, so MEDICATION gives "(médicament)". A null type adds nothing.
    val name = entry.label.trim() + entry.allergyType?.let { " (${it.label.lowercase(Locale.FRENCH)})" }.orEmpty()
    return listOfNotNull(
        name,
        entry.severity?.let { "gravité : ${it.label.lowercase(Locale.FRENCH)}" },
        entry.detail.trim().ifEmpty { null },
    ).joinToString(" — ")
}

/** Condensé d’une allergie : « nom (gravité) », la gravité seulement si elle est renseignée. */
fun allergyShortLine(entry: EmergencyEntry): String =
    entry.label.trim() + entry.severity?.let { " (${it.label.lowercase(Locale.FRENCH)})" }.orEmpty()

/** Ligne générique : libellé, date et détail non vides, séparés par des tirets cadratins. */
fun entryLine(entry: EmergencyEntry): String =
    listOf(entry.label, entry.date, entry.detail)
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString(" — ")

/** Ligne d’un contact d’urgence : « nom (relation) · téléphone », sans les parties vides. */
fun contactLine(name: String, relation: String, phone: String): String {
    // The relation is wrapped in parentheses only when it is non-blank.
    val who = name.trim() + relation.trim().takeUnless { it.isEmpty() }?.let { " ($it)" }.orEmpty()
    // Trimming again removes the leading space left when the name is blank, so "(mère)" stands
    // alone.
    return listOf(who.trim(), phone.trim())
        .filter { it.isNotEmpty() }
        .joinToString(" · ")
}

/** Forme composable d’un téléphone : ne garde que les chiffres et les symboles + * #. */
fun dialable(phone: String): String =
    phone.filter { it.isDigit() || it in "+*#" }

/**
 * Ligne d’un médicament : le nom, la posologie si elle est écrite, la fréquence avec les heures et
 * les jours ("tous les jours" aux sept jours), puis « à partir du (date) » s’il ne commence qu’après
 * [today], sinon « jusqu'au (date) » s’il a une date de fin. Séparées par des tirets cadratins.
 */
fun treatmentLine(med: Medication, today: LocalDate): String {
    // Sorting lists the times in chronological order. The count is simply the list size, so an
    // empty list gives "0 fois par jour ()".
    val times = med.times.sorted()
    val frequency = "${times.size} fois par jour (${times.joinToString(", ") { it.timeLabel() }})"
    // Only the size is checked. Any seven entries read as "tous les jours".
    val days = if (med.days.size == 7) "tous les jours" else med.days.daysLabel()
    val period = when {
        // A future start date takes precedence, so a medication with both dates shows only "à
        // partir du".
        med.startDate.isAfter(today) -> "à partir du ${med.startDate.shortLabel()}"
        med.endDate != null -> "jusqu'au ${med.endDate.shortLabel()}"
        else -> null
    }
    // A blank dose is dropped. The name is kept even when empty.
    return listOfNotNull(med.name.trim(), med.dose.trim().takeUnless { it.isEmpty() }, "$frequency · $days", period)
        .joinToString(" — ")
}

/**
 * Mention de date de la fiche : « Fiche mise à jour le 7 mars 2024 à 14:32 », ou « Fiche jamais
 * enregistrée » si [updatedAt] est absent.
 */
fun updatedLine(updatedAt: Instant?, zone: ZoneId = ZoneId.systemDefault()): String =
    if (updatedAt != null) "Fiche mise à jour le ${updatedAt.atZone(zone).format(updatedFormat)}"
    else "Fiche jamais enregistrée"
