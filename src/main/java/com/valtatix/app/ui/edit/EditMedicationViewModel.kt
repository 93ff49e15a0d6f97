package com.valtatix.app.ui.edit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.valtatix.app.appContainer
import com.valtatix.app.data.Medication
import com.valtatix.app.data.MedicationRepository
import com.valtatix.app.reminders.ReminderScheduler

import kotlinx.coroutines.launch

class EditMedicationViewModel(
    savedStateHandle: SavedStateHandle,
    private val repository: MedicationRepository,
    private val scheduler: ReminderScheduler,
) : ViewModel() {

    companion object {
        const val ARG_ID = "id"

        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The factory reads the application from the creation extras; it fails fast when
                // that key is absent.
                val container = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]!!.appContainer
                EditMedicationViewModel(createSavedStateHandle(), container.repository, container.scheduler)
            }
        }
    }

    /**
     * A missing id argument means a new medication, so 0 never names a stored one.
     */
    private val id: Long = savedStateHandle[ARG_ID] ?: 0L

    /** A new medication starts blank; an existing one loads on init. */
    var form by mutableStateOf(MedicationForm())
        private set

    private var original: Medication? = null

    var error by mutableStateOf<String?>(null)
        private set

    /** True when creating a medication, false when editing one. */
    val isNew: Boolean
        get() = id == 0L

    init {
        if (!isNew) {
            viewModelScope.launch {
                // If no medication has this id, original stays null and the form stays blank.
                repository.get(id)?.let { med ->
                    original = med
                    form = MedicationForm.from(med)
                }
            }
        }
    }

    /** Applies an edit to a single field and clears any prior error. */
    fun update(change: (MedicationForm) -> MedicationForm) {
        form = change(form)
        // Any edit clears the previous validation message until the next save attempt.
        error = null
    }

    /**
     * Validates and persists the form, rescheduling reminders, then invokes
     * [onSaved]. Sets [error] and returns false instead if the form is invalid;
     * returns true without starting a new save if one is already in flight.
     */
    fun save(onSaved: () -> Unit): Boolean {
        val validation = form.validationError()
        if (validation != null) {
            error = validation
            return false
        }
        // Checked after validation so an invalid form still reports its error while a save is
        // running; a repeat tap then returns true without launching a second save.
        if (busy) return true
        busy = true
        viewModelScope.launch {
            try {
                // Saving happens before rescheduling so the reschedule sees the new row; onSaved
                // runs only if both succeed, while finally always clears busy.
                repository.save(form.toMedication(id))
                scheduler.rescheduleAll()
                onSaved()
            } finally {
                busy = false
            }
        }
        return true
    }

    /** Archives this medication and reschedules, then invokes [onDeleted]. */
    fun delete(onDeleted: () -> Unit) {
        // Only an existing medication that has finished loading can be archived; before the load
        // completes, or when the id matched nothing, this is a no-op.
        val med = original ?: return
        if (busy) return
        busy = true
        viewModelScope.launch {
            try {
                repository.archive(med)
                scheduler.rescheduleAll()
                onDeleted()
            } finally {
                busy = false
            }
        }
    }

    /**
     * Keeps a second save or delete from launching duplicate
     * persist/reschedule/navigate coroutines before the first one finishes.
     */
    private var busy = false
}
