package com.valtatix.app.ui.today

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valtatix.app.appContainer
import com.valtatix.app.data.DoseLog
import com.valtatix.app.data.DoseStatus
import com.valtatix.app.data.MedicationRepository
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.domain.DoseWithState
import com.valtatix.app.domain.dosesWithState
import com.valtatix.app.domain.isLowStock
import com.valtatix.app.domain.toStatusMap
import com.valtatix.app.domain.toTakenTimes
import com.valtatix.app.reminders.DoseActions
import com.valtatix.app.ui.minuteTicker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class TodayViewModel(
    repository: MedicationRepository,
    private val doseActions: DoseActions,
) : ViewModel() {

    // Ticks once a minute; drives the time-dependent derivations below.
    private val now = minuteTicker()
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), replay = 1)

    /**
     * Logs for today only. Keyed on the date so the query — and the UI — refresh across
     * midnight instead of staying pinned to the day the ViewModel first subscribed.
     */
    private val todayLogs: Flow<List<DoseLog>> = now
        .map { it.toLocalDate() }
        .distinctUntilChanged()
        .transformLatest { day -> emitAll(repository.logsBetween(day, day)) }

    /**
     * Emits only after all three sources have emitted once, and re-derives on any change. Until
     * then, and with no subscriber, the default TodayUiState() is shown. The 5-second grace keeps
     * the upstream alive through a quick resubscribe, such as a configuration change.
     */
    val uiState: StateFlow<TodayUiState> = combine(
        repository.activeMedications,
        todayLogs,
        now,
    ) { medications, logs, now ->
        val day = now.toLocalDate()
        // The day comes from the same tick as now, so date, dose state and today cannot straddle
        // midnight against each other.
        TodayUiState(
            date = day,
            doses = dosesWithState(
                medications,
                logs.toStatusMap(),
                now.toLocalDate(),
                now,
                logs.toTakenTimes(),
            ),
            lowStock = medications.filter { it.isLowStock() },
            hasMedications = medications.isNotEmpty(),
            false,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TodayUiState())

    /** Record a status for one dose. */
    fun setStatus(key: DoseKey, status: DoseStatus?) {
        // Runs in viewModelScope, so a write still pending when the ViewModel is cleared is
        // cancelled.
        viewModelScope.launch { doseActions.setStatus(key, status) }
    }

    fun markTaken(dose: DoseWithState) = setStatus(dose.dose.key, DoseStatus.TAKEN)

    fun markSkipped(dose: DoseWithState) = setStatus(dose.dose.key, DoseStatus.SKIPPED)

    /** Clears the dose's status, which gives back any stock it used. */
    fun undo(dose: DoseWithState) = setStatus(dose.dose.key, null)

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Throws if the creation extras carry no Application, which is the case when this
                // factory is used outside the default ViewModel providers.
                val container = this[APPLICATION_KEY]!!.appContainer
                TodayViewModel(container.repository, container.doseActions)
            }
        }
    }
}
