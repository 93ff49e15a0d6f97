package com.valtatix.app.domain

import com.valtatix.app.data.DoseLog
import com.valtatix.app.data.DoseStatus
import com.valtatix.app.data.Medication
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.math.roundToInt

/** Build the Room status rows into the map the pure functions below need. */
fun List<DoseLog>.toStatusMap(): Map<DoseKey, DoseStatus> =
    associate { DoseKey(it.medicationId, it.date, it.time) to it.status }

/** Build the actual intake times map from Room rows; rows without one are left out. */
fun List<DoseLog>.toTakenTimes(): Map<DoseKey, Instant> =
    mapNotNull { log ->
        log.takenAt?.let { DoseKey(log.medicationId, log.date, log.time) to it }
    }.toMap()

/**
 * Resolve one scheduled dose's state at [now].
 * Order matters: a logged status always wins, even for a future dose
 * (marking ahead of time is allowed). Only un-statused doses derive
 * UPCOMING/MISSED/LATE from the clock.
 */
fun doseState(
    dose: ScheduledDose,
    status: DoseStatus?,
    now: LocalDateTime,
): DoseState = when {
    // A logged status is checked before the clock, so a dose marked ahead of time stays TAKEN or
    // SKIPPED.
    status == DoseStatus.TAKEN -> DoseState.TAKEN
    status == DoseStatus.SKIPPED -> DoseState.SKIPPED
    // A dose scheduled exactly at now is not after it, so it reads as LATE, not UPCOMING.
    dose.dateTime.isAfter(now) -> DoseState.UPCOMING
    // Past without a status: MISSED on an earlier day, LATE if still today.
    dose.date.isBefore(now.toLocalDate()) -> DoseState.MISSED
    else -> DoseState.LATE
}

/** All doses of [date], with resolved states. */
fun dosesWithState(
    medications: List<Medication>,
    statuses: Map<DoseKey, DoseStatus>,
    date: LocalDate,
    now: LocalDateTime,
    takenTimes: Map<DoseKey, Instant> = emptyMap(),
): List<DoseWithState> =
    dosesOn(medications, date).map { dose ->
        val state = doseState(dose, statuses[dose.key], now)
        // An intake time recorded for a dose that is no longer TAKEN is dropped here.
        DoseWithState(dose, state, takenTimes[dose.key].takeIf { state == DoseState.TAKEN })
    }

/**
 * LATE and UPCOMING are not settled, so they never count for or against the day.
 */
private val DoseState.isSettled: Boolean
    get() = this == DoseState.TAKEN || this == DoseState.SKIPPED || this == DoseState.MISSED

/**
 * One glanceable verdict for the whole day.
 *
 * NONE for empty days, UPCOMING while no dose has settled yet.
 * Otherwise only settled doses (taken, skipped, missed) count:
 * ALL_TAKEN when every one was taken, MISSED when none was,
 * PARTIAL in between. Upcoming and late doses are excluded from
 * the verdict.
 */
fun dayStatus(doses: List<DoseWithState>): DayStatus {
    // An empty day is NONE, checked before settled so it never reads as UPCOMING.
    if (doses.isEmpty()) return DayStatus.NONE
    val settled = doses.filter { it.state.isSettled }
    if (settled.isEmpty()) return DayStatus.UPCOMING
    val taken   = settled.count { it.state == DoseState.TAKEN }
    return when {
        // Checked before taken == 0, so the settled list is never empty here and ALL_TAKEN wins.
        taken == settled.size -> DayStatus.ALL_TAKEN
        taken == 0            -> DayStatus.MISSED
        else                  -> DayStatus.PARTIAL
    }
}

/**
 * The 0–100 % value: taken / settled, same rule as
 * [dayStatus] — future doses do not dilute today's adherence.
 * null when nothing has settled yet.
 */
fun adherencePercent(doses: List<DoseWithState>): Int? {
    val settled = doses.filter { it.state.isSettled }
    if (settled.isEmpty()) return null
    val taken = settled.count { it.state == DoseState.TAKEN }
    // Floating-point division then rounding, e.g. 2 taken of 3 settled gives 66.67, reported as
    // 67.
    return (taken * 100.0 / settled.size).roundToInt()
}
