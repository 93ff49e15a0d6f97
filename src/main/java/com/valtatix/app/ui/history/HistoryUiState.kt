/*
 * Carries what the history screen shows: the displayed month, doses grouped by date, two optional
 * percentages and the selected day.
 */
package com.valtatix.app.ui.history

import com.valtatix.app.domain.DayStatus
import com.valtatix.app.domain.DoseWithState
import com.valtatix.app.domain.dayStatus
import java.time.LocalDate
import java.time.YearMonth

data class HistoryUiState(
    val month: YearMonth = YearMonth.now(),
    val days: Map<LocalDate, List<DoseWithState>> = emptyMap(),
    val monthPercent: Int? = null,
    val last30DaysPercent: Int? = null,
    val selected: LocalDate = LocalDate.now(),
) {
    /**
     * A date missing from days counts as having no doses, so dayStatus always gets a list.
     */
    fun statusOf(date: LocalDate): DayStatus = dayStatus(days[date] ?: emptyList())
}
