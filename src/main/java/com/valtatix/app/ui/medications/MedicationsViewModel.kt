/*
 * Exposes the medication list screen's state as StateFlows and passes user actions on to the
 * repositories and reminder scheduler. The saved sort order is combined with the active
 * medications, so the list re-sorts whenever either changes. The archive, restore and duplicate
 * actions reschedule all reminders only after their data change completes.
 */
package com.valtatix.app.ui.medications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valtatix.app.data.Medication
import com.valtatix.app.data.MedicationRepository
import com.valtatix.app.data.SettingsRepository
import com.valtatix.app.data.SortOrder
import com.valtatix.app.domain.sortedFor
import com.valtatix.app.appContainer
import com.valtatix.app.reminders.ReminderScheduler
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MedicationsViewModel(
    private val repository: MedicationRepository,
    private val settings: SettingsRepository,
    private val scheduler: ReminderScheduler,
) : ViewModel() {

    /**
     * Emits TIME until settings produce a value, and keeps the upstream collection alive for 5,000
     * ms after the last subscriber leaves.
     */
    val sortOrder: StateFlow<SortOrder> = settings.settings
        .map { it.sortOrder }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SortOrder.TIME)

    /**
     * Null means nothing has loaded yet, unlike an empty list, which means there are no active
     * medications.
     */
    val medications: StateFlow<List<Medication>?> =
        combine(repository.activeMedications, sortOrder) { meds, order -> meds.sortedFor(order) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    fun setSortOrder(order: SortOrder) {
        viewModelScope.launch { settings.setSortOrder(order) }
    }

    fun delete(medication: Medication) {
        viewModelScope.launch {
            repository.archive(medication)
            // Runs in the same coroutine after archive returns, so rescheduling sees the
            // medication as archived.
            scheduler.rescheduleAll()
        }
    }

    fun restore(original: Medication) {
        viewModelScope.launch {
            repository.restore(original)
            scheduler.rescheduleAll()
        }
    }

    /**
     * onCreated gets the id returned by repository.duplicate, and only after rescheduling has
     * finished.
     */
    fun duplicate(medication: Medication, onCreated: (Long) -> Unit) {
        viewModelScope.launch {
            val id = repository.duplicate(medication)
            scheduler.rescheduleAll()
            onCreated(id)
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The non-null assertion throws if the creation extras carry no application.
                val container = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]!!.appContainer
                MedicationsViewModel(container.repository, container.settings, container.scheduler)
            }
        }
    }
}
