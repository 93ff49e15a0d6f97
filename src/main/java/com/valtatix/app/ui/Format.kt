/*
 * Turns java.time values into French display labels for hours, long and short dates, months,
 * weekday initials, sets of weekdays and the planned or taken timing of a dose. The formatters are
 * top-level values built once and shared by the extension functions. DateTimeFormatter is
 * immutable, so one instance serves every call. doseTimingLabel builds on timeLabel and
 * dayMonthFormat.
 */
package com.valtatix.app.ui

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")
private val longDateFormat = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRENCH)
private val shortDateFormat = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.FRENCH)
private val dayMonthFormat = DateTimeFormatter.ofPattern("d MMM", Locale.FRENCH)
private val monthFormat = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.FRENCH)

fun LocalTime.timeLabel(): String = format(timeFormat)
/**
 * French day and month names come out lowercase, so the first letter is capitalized, e.g. "lundi 3
 * mars" becomes "Lundi 3 mars".
 */
fun LocalDate.longLabel(): String = format(longDateFormat).replaceFirstChar { it.titlecase(Locale.FRENCH) }
fun LocalDate.shortLabel(): String = format(shortDateFormat)
fun YearMonth.label(): String = format(monthFormat).replaceFirstChar { it.titlecase(Locale.FRENCH) }

/**
 * Libellé de timing d'une prise : l'horaire prévu, et —dès qu'elle a été notée— l'heure
 * réelle à laquelle la prise a été faite.
 */
fun doseTimingLabel(
    plannedDate: LocalDate,
    plannedTime: LocalTime,
    taken: Boolean,
    takenAt: LocalDateTime?,
): String {
    val planned = "Prévu à ${plannedTime.timeLabel()}"
    if (!taken) return planned
    val actual = when {
        takenAt == null -> "heure non enregistrée"
        // A dose taken on its planned day shows only the hour; otherwise the day is added, e.g.
        // planned 8 March 23:00 and taken 9 March 00:10 gives "Prévu à 23:00 · Pris le 9 mars à
        // 00:10".
        takenAt.toLocalDate() == plannedDate -> "Pris à ${takenAt.toLocalTime().timeLabel()}"
        else -> "Pris le ${takenAt.format(dayMonthFormat)} à ${takenAt.toLocalTime().timeLabel()}"
    }
    return "$planned · $actual"
}

fun DayOfWeek.initial(): String =
    getDisplayName(TextStyle.NARROW, Locale.FRENCH).uppercase(Locale.FRENCH)

fun Set<DayOfWeek>.daysLabel(): String = when {
    // A full set of seven days is tested before the empty case and becomes a single phrase rather
    // than a list.
    size == DayOfWeek.entries.size -> "Tous les jours"
    isEmpty() -> "Aucun jour"
    else -> sorted().joinToString(", ") {
        // Days are sorted by enum order, Monday first, and a trailing dot as in "lun." is dropped
        // before capitalizing.
        it.getDisplayName(TextStyle.SHORT, Locale.FRENCH).removeSuffix(".")
            .replaceFirstChar { c -> c.titlecase(Locale.FRENCH) }
    }
}
