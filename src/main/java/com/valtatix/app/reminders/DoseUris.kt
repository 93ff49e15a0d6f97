package com.valtatix.app.reminders

import android.net.Uri
import com.valtatix.app.data.Medication
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.domain.ScheduledDose
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

private const val SCHEME = "valtatix"
private const val HOST = "dose"

/** valtatix://dose/<medicationId>/<date>/<time>: one Uri per dose, so each gets its own PendingIntent. */
fun DoseKey.toUri(): Uri = Uri.Builder()
    .scheme(SCHEME)
    .authority(HOST)
    .appendPath(medicationId.toString())
    .appendPath(date.toString())
    .appendPath(time.toString())
    .build()

/** The key a [toUri] Uri carries, or null for any other or malformed Uri. */
fun Uri.toDoseKey(): DoseKey? {
    if (scheme != SCHEME || authority != HOST) return null
    // Exactly three segments: medication id, ISO date, ISO time. Any other count is rejected.
    val (id, date, time) = pathSegments.takeIf { it.size == 3 } ?: return null
    // LocalTime.toString drops zero seconds, as in 08:30, and parse reads that back, so keys
    // round-trip. A bad id or date gives null rather than an exception.
    return runCatching { DoseKey(id.toLong(), LocalDate.parse(date), LocalTime.parse(time)) }.getOrNull()
}

/** The dose of "Tester mes rappels": medication id -1, which never chains repeats. */
fun testDose(date: LocalDate, time: LocalTime): ScheduledDose = ScheduledDose(
    Medication(
        id = -1L,
        name = "Rappel de test",
        dose = "",
        colorIndex = 0,
        icon = "🔔",
        times = listOf(time),
        days = DayOfWeek.entries.toSet(),
        startDate = date,
        endDate = date,
    ),
    date,
    time,
)
