/*
 * Renders the form for adding or editing one medicine from the view model's form state. No field
 * changes the state itself: each one passes a copy transform to update, which hands it to the view
 * model. The form has sections for identity (name, dose, colour, icon), schedule (times, days,
 * start and end), and stock and notes, followed by save and, for an existing medicine, delete.
 * save decides whether the added sound plays and whether onDone runs; any error it leaves is shown
 * above the buttons.
 */
package com.valtatix.app.ui.edit

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valtatix.app.ui.components.DateField
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.MedBadge
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.daysLabel
import com.valtatix.app.ui.settings.Hint
import com.valtatix.app.ui.settings.Label
import com.valtatix.app.ui.settings.ScrollingPage
import com.valtatix.app.ui.settings.SubScreenHeader
import com.valtatix.app.ui.settings.SwitchRow
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.theme.MedColors
import com.valtatix.app.ui.theme.MedIcons
import com.valtatix.app.ui.theme.StatusColors
import com.valtatix.app.ui.theme.medColor
import com.valtatix.app.ui.timeLabel
import java.time.DayOfWeek
import java.time.LocalTime

/** Adds or edits one medicine; [onDone] leaves after a save or a delete. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EditMedicationScreen(
    contentPadding: PaddingValues,
    onDone: () -> Unit,
    viewModel: EditMedicationViewModel = viewModel(factory = EditMedicationViewModel.Factory),
) {
    // The form is read again on each recomposition, so every field shows the view model's latest
    // copy.
    val form = viewModel.form
    val sounds = LocalSounds.current
    fun update(change: (MedicationForm) -> MedicationForm) = viewModel.update(change)

    ScrollingPage(contentPadding) {
        // isNew picks the title, and the header's back action leaves through onDone like save and
        // delete do.
        SubScreenHeader(if (viewModel.isNew) "Nouveau médicament" else "Modifier le médicament", onDone)

        DepthCard(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The badge previews the chosen icon and colour as they change.
                MedBadge(icon = form.icon, color = medColor(form.colorIndex))
                OutlinedTextField(form.name, { v -> update { it.copy(name = v) } }, Modifier.weight(1f), label = { Text("Nom") })
            }
            OutlinedTextField(
                form.dose, { v -> update { it.copy(dose = v) } }, Modifier.fillMaxWidth(),
                label = { Text("Dose (ex. : 1 comprimé)") },
            )
            Label("Couleur")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A colour is stored as its index in MedColors, and the selected swatch shows a
                // check mark.
                MedColors.forEachIndexed { index, color ->
                    MedBadge(
                        icon = if (index == form.colorIndex) "✓" else "",
                        color = color,
                        size = 40.dp,
                        modifier = Modifier.clickable { update { it.copy(colorIndex = index) } },
                    )
                }
            }
            Label("Icône")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // An icon is selected by equality with form.icon. Unselected icons get a
                // transparent border, so choosing one doesn't change their size.
                MedIcons.forEach { icon ->
                    val selected = icon == form.icon
                    Text(
                        icon,
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier
                            .border(2.dp, if (selected) MaterialTheme.colorScheme.primary else Color.Transparent, CircleShape)
                            .clickable { update { it.copy(icon = icon) } },
                    )
                }
            }
        }

        DepthCard(Modifier.fillMaxWidth()) {
            Label("Horaires")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a time chip removes that time from the form.
                form.times.forEach { time ->
                    InputChip(
                        selected = false,
                        onClick = { update { it.copy(times = it.times - time) } },
                        label = { Text("${time.timeLabel()}  ✕") },
                    )
                }
            }
            // The half-typed time lives outside the form and survives rotation; it reaches the
            // form only through the add button.
            var newTime by rememberSaveable { mutableStateOf("") }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    newTime, { newTime = it }, Modifier.weight(1f),
                    label = { Text("Nouvel horaire (HH:mm)") }, singleLine = true,
                )
                // LocalTime.parse takes ISO times, so "08:00" is accepted and "8:00" is not. The
                // text is cleared only when it parses, which leaves bad input in place to fix.
                TextButton(onClick = {
                    runCatching { LocalTime.parse(newTime.trim()) }.getOrNull()?.let { time ->
                        update { it.withTime(time) }
                        newTime = ""
                    }
                }) { Text("Ajouter l'horaire") }
            }
            Label("Jours")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip toggles its weekday in the set, from Monday to Sunday. Its label
                // reuses the set formatter on a single-day set.
                DayOfWeek.entries.forEach { day ->
                    FilterChip(
                        selected = day in form.days,
                        onClick = { update { if (day in it.days) it.copy(days = it.days - day) else it.copy(days = it.days + day) } },
                        label = { Text(setOf(day).daysLabel()) },
                    )
                }
            }
            // A cleared start date is ignored, so startDate keeps its last value, while a cleared
            // end date becomes null.
            DateField("Début (jj/mm/aaaa)", form.startDate) { date -> if (date != null) update { it.copy(startDate = date) } }
            DateField("Fin (facultative, jj/mm/aaaa)", form.endDate) { date -> update { it.copy(endDate = date) } }
        }

        DepthCard(Modifier.fillMaxWidth()) {
            SwitchRow("📦 Suivre le stock", "Prévenir quand il faut renouveler", form.trackStock) { on ->
                update { it.copy(trackStock = on) }
            }
            // The stock fields are hidden when tracking is off, but their values stay in the form.
            if (form.trackStock) {
                // Stock values are kept as text in the form, and the number keyboard only sets the
                // input type.
                NumberField("Unités en stock", form.stock) { v -> update { it.copy(stock = v) } }
                NumberField("Unités par prise", form.unitsPerDose) { v -> update { it.copy(unitsPerDose = v) } }
                NumberField("Seuil d'alerte", form.lowStockThreshold) { v -> update { it.copy(lowStockThreshold = v) } }
            }
            OutlinedTextField(form.notes, { v -> update { it.copy(notes = v) } }, Modifier.fillMaxWidth(), label = { Text("Notes") })
        }

        viewModel.error?.let { Hint(it, color = StatusColors.missed) }
        // save takes onDone and returns whether it succeeded; the added sound plays only then.
        PushButton(
            text = "Enregistrer",
            onClick = { if (viewModel.save(onDone)) sounds.play(Sound.ADDED) },
            modifier = Modifier.fillMaxWidth(),
        )
        // Delete is offered only for a medicine that already exists.
        if (!viewModel.isNew) {
            PushButton(
                text = "Supprimer",
                onClick = {
                    sounds.play(Sound.DELETED)
                    viewModel.delete(onDone)
                },
                modifier = Modifier.fillMaxWidth(),
                color = StatusColors.missed,
            )
        }
    }
}

/**
 * A single-line text field that asks for the number keyboard; the value stays a String.
 */
@Composable
private fun NumberField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}
