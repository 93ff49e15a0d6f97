/*
 * Builds the history screen state from the repository: per-day doses and adherence for a chosen
 * month, a rolling 30-day adherence figure, and the selected date. changeMonth and select write
 * the only mutable inputs, and uiState recombines everything whenever they or repository data
 * change. dosesByDay expands medications and logs into a date-ordered map used by both figures.
 */
package com.valtatix.app.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valtatix.app.appContainer
import com.valtatix.app.data.DoseLog
import com.valtatix.app.data.Medication
import com.valtatix.app.data.MedicationRepository
import com.valtatix.app.domain.DoseWithState
import com.valtatix.app.domain.adherencePercent
import com.valtatix.app.domain.dosesWithState
import com.valtatix.app.domain.toStatusMap
import com.valtatix.app.domain.toTakenTimes
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class HistoryViewModel(repository: MedicationRepository) : ViewModel() {

    private val month = MutableStateFlow(YearMonth.now())
    private val selected = MutableStateFlow(LocalDate.now())

    /**
     * flatMapLatest drops the previous month's repository subscription when month changes, so
     * results for a stale month stop arriving.
     */
    private val monthDays: Flow<Map<LocalDate, List<DoseWithState>>> = month.flatMapLatest { m ->
        val from = m.atDay(1)
        val to = m.atEndOfMonth()
        combine(repository.allMedications, repository.logsBetween(from, to)) { meds, logs ->
            dosesByDay(meds, logs, from, to)
        }
    }

    /**
     * The window is fixed when the view model is created; subtracting 29 gives 30 days inclusive,
     * e.g. today 31 March gives from 2 March.
     */
    private val last30Days: Flow<Int?> = run {
        val today = LocalDate.now()
        val from = today.minusDays(29)
        combine(repository.allMedications, repository.logsBetween(from, today)) { meds, logs ->
            adherencePercent(dosesByDay(meds, logs, from, today).values.flatten())
        }
    }

    /**
     * WhileSubscribed(5_000) keeps upstream collection alive five seconds after the last collector
     * leaves; until the first combination emits, collectors see the default HistoryUiState().
     */
    val uiState: StateFlow<HistoryUiState> = combine(month, monthDays, last30Days, selected) {
        m, days, thirty, sel ->
        HistoryUiState(
            m,
            days,
            adherencePercent(days.values.flatten()),
            thirty,
            sel,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HistoryUiState())

    /**
     * A negative delta moves back, e.g. -1 from March gives February.
     */
    fun changeMonth(delta: Long) = month.update { it.plusMonths(delta) }

    fun select(date: LocalDate) {
        selected.value = date
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Throws a null-pointer exception if the creation extras carry no Application.
                HistoryViewModel(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]!!.appContainer.repository)
            }
        }
    }
}

private fun dosesByDay(
    medications: List<Medication>,
    logs: List<DoseLog>,
    from: LocalDate,
    to: LocalDate,
): Map<LocalDate, List<DoseWithState>> {
    val statuses = logs.toStatusMap()
    val takenTimes = logs.toTakenTimes()
    // Captured once so every day in the range is judged against the same instant.
    val now = LocalDateTime.now()
    val map = LinkedHashMap<LocalDate, List<DoseWithState>>()
    // Dates run from from through to inclusive, and the map stays empty if from is after to;
    // LinkedHashMap keeps them in calendar order.
    generateSequence(from) { it.plusDays(1) }
        .takeWhile { !it.isAfter(to) }
        .forEach { date ->
            map[date] = dosesWithState(medications, statuses, date, now, takenTimes)
        }
    return map
}
