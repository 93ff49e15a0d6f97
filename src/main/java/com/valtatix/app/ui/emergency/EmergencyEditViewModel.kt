package com.valtatix.app.ui.emergency

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valtatix.app.appContainer
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.EmergencyRepository
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.PhotoStore
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Editing state for the emergency card. Changes stay in memory until [save]. */
class EmergencyEditViewModel(
    private val repository: EmergencyRepository,
    private val photos: PhotoStore,
    /** Application scope: outlives this editor for the photo-file cleanup. */
    private val appScope: CoroutineScope,
) : ViewModel() {

    /** Null until the current card has been read back from the database. */
    var form: EmergencyForm? by mutableStateOf(null)
        private set

    var updatedAt: Instant? by mutableStateOf(null)
        private set

    var error: String? by mutableStateOf(null)
        private set

    var importingPhoto: Boolean by mutableStateOf(false)
        private set

    /** What the database holds - the baseline [hasChanges] compares against. */
    private var saved: EmergencyForm? by mutableStateOf(null)

    /**
     * Entries added here get negative ids counting down from -1, so each new entry has a distinct
     * id and none can match a positive id.
     */
    private var nextTempId = -1L
    private var busy = false

    init {
        viewModelScope.launch {
            // Reads the card once; later database changes do not overwrite edits in progress.
            val card = repository.card.first()
            val current = EmergencyForm.from(card)
            saved = current
            form = current
            updatedAt = card.profile.updatedAt
        }
    }

    val hasChanges: Boolean get() = form != null && form != saved

    fun update(change: (EmergencyForm) -> EmergencyForm) {
        form = form?.let(change)
        error = null
    }

    fun addEntry(kind: EntryKind, label: String = "") {
        update { it.withEntry(EmergencyEntry(id = nextTempId--, kind = kind, label = label)) }
    }

    fun importPhoto(uri: Uri) {
        importingPhoto = true
        viewModelScope.launch {
            val name = photos.import(uri)
            // Cleared before the result is checked, so the spinner stops on failure too.
            importingPhoto = false
            if (name == null) {
                error = "Cette image n'a pas pu être lue. Essayez une autre photo."
            } else {
                update { it.copy(photoFile = name) }
            }
        }
    }

    /**
     * Persist the form, then call [onSaved]. Returns false when nothing is
     * loaded yet or validation blocked the save. After saving, only the saved
     * card's photo file is kept.
     */
    fun save(onSaved: () -> Unit): Boolean {
        val current = form ?: return false
        val validation = current.validationError(LocalDate.now())
        if (validation != null) {
            error = validation
            return false
        }
        // A second tap while a save is running reports success without saving twice; validation
        // has already passed.
        if (busy) return true
        busy = true
        viewModelScope.launch {
            try {
                repository.save(current.toProfile(), current.toEntries())
                // Moving the baseline makes hasChanges false right after saving, until the form is
                // edited again.
                saved = current
                // Runs only after the repository save returns, so a failed save never deletes the
                // photo the card still uses.
                photos.keepOnly(current.photoFile)
                onSaved()
            } finally {
                busy = false
            }
        }
        return true
    }

    override fun onCleared() {
        // If the card never loaded, nothing is removed, since there is no known photo to keep.
        val keep = saved ?: return
        // Drops photos imported while editing that the saved card doesn't use.
        appScope.launch { photos.keepOnly(keep.photoFile) }
    }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                val container = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]!!.appContainer
                EmergencyEditViewModel(container.emergency, container.photos, container.scope)
            }
        }
    }
}
