/*
 * Shows the user's medications as a scrollable list of cards, with a sort selector, an empty-state
 * message and an "Ajouter" button overlaid at the bottom. The list and sort order come from the
 * view model's state flows; taps go back to the view model (setSortOrder, delete, restore,
 * duplicate) or out through onAdd and onEdit. Deleting either goes straight to deleteNow or first
 * parks the medication in toDelete, which shows a confirmation dialog when confirmDelete is set.
 * deleteNow removes the item at once and offers an undo snackbar. Each user action also plays a
 * sound from LocalSounds.
 */
package com.valtatix.app.ui.medications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valtatix.app.data.Medication
import com.valtatix.app.data.SortOrder
import com.valtatix.app.domain.isLowStock
import com.valtatix.app.ui.daysLabel
import com.valtatix.app.ui.shortLabel
import com.valtatix.app.ui.timeLabel
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.MedBadge
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.sound.SoundPlayer
import com.valtatix.app.ui.theme.StatusColors
import com.valtatix.app.ui.theme.medColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Screen entry point. The caller's contentPadding is added to the list's own padding and to the
 * bottom overlay, so content clears any bars drawn by the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MedicationsScreen(
    contentPadding: PaddingValues,
    confirmDelete: Boolean,
    onAdd: () -> Unit,
    onEdit: (Long) -> Unit,
    viewModel: MedicationsViewModel = viewModel(factory = MedicationsViewModel.Factory),
) {
    // meds is nullable. A null list shows no rows and no empty card, so the empty message appears
    // only once a list, even an empty one, has arrived.
    val meds by viewModel.medications.collectAsStateWithLifecycle()
    val sort by viewModel.sortOrder.collectAsStateWithLifecycle()
    val sounds = LocalSounds.current
    val snackbarHost = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Holds the medication waiting for confirmation. While it is non-null, the AlertDialog at the
    // end of this function is shown.
    var toDelete by remember { mutableStateOf<Medication?>(null) }

    Box(Modifier.fillMaxSize()) {
        // The extra 110dp of bottom padding lets the last card scroll clear of the Add button and
        // snackbar that float over the list.
        LazyColumn(
            contentPadding = PaddingValues(
                start = 16.dp,
                end = 16.dp,
                top = contentPadding.calculateTopPadding() + 8.dp,
                bottom = contentPadding.calculateBottomPadding() + 110.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item(key = "title") {
                Text(
                    "Mes médicaments",
                    style = MaterialTheme.typography.headlineLarge,
                    modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                )
            }
            // The sort control only appears when there are at least two medications. Null counts
            // as 0, and with 0 or 1 items the order changes nothing.
            if ((meds?.size ?: 0) > 1) {
                item(key = "sort") {
                    SortSelector(
                        selected = sort,
                        onSelect = {
                            sounds.play(Sound.TAP)
                            viewModel.setSortOrder(it)
                        },
                    )
                }
            }
            // Both conditions are needed: an empty card is wrong for null, which has not loaded.
            if (meds != null && meds!!.isEmpty()) {
                item(key = "empty") {
                    DepthCard(Modifier.fillMaxWidth()) {
                        Text(
                            "Pas encore de médicaments.\nAppuie sur « Ajouter » pour commencer.",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // Keying rows by medication id lets animateItem animate reorders, inserts and
            // removals. LazyColumn keys must be unique, so two medications with the same id would
            // fail here.
            itemsIndexed(meds ?: emptyList(), key = { _, m -> m.id }) { index, med ->
                MedicationCard(
                    med = med,
                    onEdit = {
                        sounds.play(Sound.TAP)
                        onEdit(med.id)
                    },
                    onDelete = {
                        if (confirmDelete) {
                            toDelete = med
                        } else {
                            deleteNow(sounds, viewModel, scope, snackbarHost, med)
                        }
                    },
                    onDuplicate = {
                        sounds.play(Sound.TAP)
                        viewModel.duplicate(med, onEdit)
                    },
                    modifier = Modifier.animateItem(),
                )
            }
        }
        // Snackbar and Add button share one bottom-centred column, so a shown snackbar stacks
        // directly above the button instead of covering it.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = contentPadding.calculateBottomPadding() + 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SnackbarHost(hostState = snackbarHost)
            PushButton(
                text = "Ajouter",
                onClick = {
                    sounds.play(Sound.TAP)
                    onAdd()
                },
                icon = Icons.Filled.Add,
                modifier = Modifier.fillMaxWidth(0.6f),
            )
        }
    }

    // Dismissing, cancelling and confirming all reset toDelete to null, which closes the dialog.
    // Confirm clears it before deleting so the dialog is gone when the snackbar appears.
    toDelete?.let { med ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            title = { Text("Supprimer ${med.name} ?") },
            text = { Text("Supprimer le médicament") },
            confirmButton = {
                TextButton(onClick = {
                    toDelete = null
                    deleteNow(sounds, viewModel, scope, snackbarHost, med)
                }) { Text("Supprimer") }
            },
            dismissButton = { TextButton(onClick = { toDelete = null }) { Text("Annuler") } },
        )
    }
}

/**
 * Deletes right away rather than after the snackbar times out. Undo works by handing the same
 * captured Medication back to viewModel.restore.
 */
private fun deleteNow(
    sounds: SoundPlayer,
    viewModel: MedicationsViewModel,
    scope: CoroutineScope,
    snackbarHost: SnackbarHostState,
    med: Medication,
) {
    sounds.play(Sound.DELETED)
    viewModel.delete(med)
    scope.launch {
        // Undo snackbar: the action restores the deleted medication.
        snackbarHost.currentSnackbarData?.dismiss()
        val result = snackbarHost.showSnackbar(
            message = "${med.name} supprimé",
            actionLabel = "Annuler",
            withDismissAction = true,
            duration = SnackbarDuration.Long,
        )
        // Only the Annuler action restores. A timeout, a swipe or the dismiss icon all leave the
        // deletion in place.
        if (result == SnackbarResult.ActionPerformed) {
            sounds.play(Sound.UNDO)
            viewModel.restore(med)
        }
    }
}

/**
 * Offers exactly two orders. The caller decides what selecting one does; here it plays a tap and
 * updates the view model.
 */
@Composable
private fun SortSelector(selected: SortOrder, onSelect: (SortOrder) -> Unit) {
    val options = listOf(
        SortOrder.TIME to "Par heure de prise",
        SortOrder.NAME to "Par nom",
    )
    // itemShape(i, options.size) rounds only the outer corners, so with two options index 0 gets
    // the left corners and index 1 the right.
    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
        options.forEachIndexed { i, (order, label) ->
            SegmentedButton(
                selected = selected == order,
                onClick = { onSelect(order) },
                shape = SegmentedButtonDefaults.itemShape(i, options.size),
                label = { Text(label) },
            )
        }
    }
}

/**
 * One card per medication. The whole card opens editing, and the trash icon and the menu's
 * Supprimer both call the same onDelete, so both follow the confirm-or-undo path chosen by the
 * screen.
 */
@Composable
private fun MedicationCard(
    med: Medication,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onDuplicate: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Per-card menu state, kept by remember inside this card's item. Every menu item sets it false
    // before running its callback, so the menu closes before editing, duplicating or the delete
    // dialog takes over.
    var menuOpen by remember { mutableStateOf(false) }
    DepthCard(modifier.fillMaxWidth(), onClick = onEdit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            MedBadge(icon = med.icon, color = medColor(med.colorIndex))
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(med.name, style = MaterialTheme.typography.titleMedium)
                // A blank dose leaves no empty line under the name.
                if (med.dose.isNotBlank()) {
                    Text(
                        med.dose,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            IconButton(onClick = onDelete) {
                Icon(
                    Icons.Filled.Delete,
                    contentDescription = "Supprimer ${med.name}",
                    tint = StatusColors.missed,
                )
            }
            // The Box anchors the DropdownMenu to the overflow button, so the menu opens next to
            // it.
            Box {
                IconButton(onClick = { menuOpen = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "Options de ${med.name}")
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(
                        text = { Text("Modifier") },
                        leadingIcon = { Icon(Icons.Filled.Edit, contentDescription = null) },
                        onClick = {
                            menuOpen = false
                            onEdit()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Dupliquer") },
                        leadingIcon = {
                            Icon(Icons.Filled.ContentCopy, contentDescription = null)
                        },
                        onClick = {
                            menuOpen = false
                            onDuplicate()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Supprimer") },
                        leadingIcon = {
                            Icon(Icons.Filled.Delete, contentDescription = null)
                        },
                        onClick = {
                            menuOpen = false
                            onDelete()
                        },
                    )
                }
            }
        }
        // Times are joined with a spaced dot, so three times give "⏰ a  ·  b  ·  c". An empty
        // times list leaves just the clock emoji.
        Text(
            "⏰ " + med.times.joinToString("  ·  ") { it.timeLabel() },
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(top = 10.dp),
        )
        Text("📅 " + med.days.daysLabel(), style = MaterialTheme.typography.bodyMedium)
        // The end-date line is shown only when endDate is set. Medications without one show
        // nothing.
        med.endDate?.let {
            Text(
                "Jusqu'au " + it.shortLabel(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The stock line appears whenever stock is non-null, including 0. When isLowStock is true
        // it adds the warning text and switches to the missed status colour; both checks call the
        // same function.
        med.stock?.let { s ->
            Text(
                "📦 Stock : $s" + if (med.isLowStock()) "  —  bientôt épuisé !" else "",
                style = MaterialTheme.typography.bodyMedium,
                color = if (med.isLowStock()) StatusColors.missed
                else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Notes are shown only when they contain non-whitespace text.
        if (med.notes.isNotBlank()) {
            Text(
                "📝 " + med.notes,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
