package com.valtatix.app.ui.emergency

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valtatix.app.data.AllergyType
import com.valtatix.app.data.BloodGroup
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.Rhesus
import com.valtatix.app.data.Severity
import com.valtatix.app.data.Sex
import com.valtatix.app.data.YesNo
import com.valtatix.app.emergency.label
import com.valtatix.app.emergency.updatedLine
import com.valtatix.app.ui.components.DateField
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.settings.Choices
import com.valtatix.app.ui.settings.Hint
import com.valtatix.app.ui.settings.Label
import com.valtatix.app.ui.settings.ScrollingPage
import com.valtatix.app.ui.settings.SubScreenHeader
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.theme.StatusColors

/** What one entry kind is called in the editor: its section heading and its name field. */
private fun EntryKind.names(): Pair<String, String> = when (this) {
    EntryKind.ALLERGY -> "Allergies et intolérances" to "Allergie"
    EntryKind.CONDITION -> "Maladies et pathologies" to "Maladie"
    EntryKind.SURGERY -> "Opérations" to "Opération"
    EntryKind.HOSPITALIZATION -> "Hospitalisations" to "Hospitalisation"
    EntryKind.IMPLANT -> "Implants et appareils" to "Implant ou appareil"
    EntryKind.VACCINE -> "Vaccins" to "Vaccin"
    EntryKind.CONTACT -> "Personnes à prévenir" to "Nom du contact"
}

/** The emergency card editor; nothing is stored until « Enregistrer ». */
@Composable
fun EmergencyEditScreen(
    contentPadding: PaddingValues,
    onDone: () -> Unit,
    viewModel: EmergencyEditViewModel = viewModel(factory = EmergencyEditViewModel.Factory),
) {
    val sounds = LocalSounds.current
    var confirmLeave by rememberSaveable { mutableStateOf(false) }
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.importPhoto(uri)
    }
    fun leave() = if (viewModel.hasChanges) confirmLeave = true else onDone()
    BackHandler(enabled = viewModel.hasChanges) { confirmLeave = true }

    ScrollingPage(contentPadding) {
        SubScreenHeader("Ma fiche d'urgence", ::leave)
        Hint(updatedLine(viewModel.updatedAt))
        val form = viewModel.form ?: return@ScrollingPage
        fun update(change: (EmergencyForm) -> EmergencyForm) = viewModel.update(change)

        @Composable
        fun Entries(kind: EntryKind) {
            val (title, nameLabel) = kind.names()
            Label(title)
            form.entries(kind).forEach { entry ->
                EntryEditor(entry, nameLabel, { change -> update { it.updateEntry(entry.id, change) } }) {
                    update { it.removeEntry(entry.id) }
                }
            }
            TextButton(onClick = { viewModel.addEntry(kind) }) { Text("+ Ajouter : ${nameLabel.lowercase()}") }
        }

        SectionCard(Section.IDENTITY) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                form.photoFile?.let { PhotoAvatar(it, size = 72.dp) }
                TextButton(onClick = {
                    photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }) { Text(if (viewModel.importingPhoto) "Importation…" else "Choisir une photo") }
                if (form.photoFile != null) {
                    TextButton(onClick = { update { it.copy(photoFile = null) } }) { Text("Retirer") }
                }
            }
            Field("Prénom", form.firstName) { v -> update { it.copy(firstName = v) } }
            Field("Nom", form.lastName) { v -> update { it.copy(lastName = v) } }
            DateField("Date de naissance (jj/mm/aaaa)", form.birthDate) { d -> update { it.copy(birthDate = d) } }
            Label("Sexe")
            Choices(Sex.entries.map { it to it.label }, form.sex) { v -> update { it.copy(sex = v) } }
            Field("Taille (cm)", form.height, KeyboardType.Number) { v -> update { it.copy(height = v) } }
            Field("Poids (kg)", form.weight, KeyboardType.Decimal) { v -> update { it.copy(weight = v) } }
            Field("Langue(s) parlée(s)", form.languages) { v -> update { it.copy(languages = v) } }
        }

        SectionCard(Section.VITAL) {
            Label("Groupe sanguin")
            Choices(BloodGroup.entries.map { it to if (it == BloodGroup.UNKNOWN) "?" else it.name }, form.bloodGroup) { v ->
                update { it.copy(bloodGroup = v) }
            }
            Label("Rhésus")
            Choices(listOf(Rhesus.UNKNOWN to "?", Rhesus.POSITIVE to "+", Rhesus.NEGATIVE to "−"), form.rhesus) { v ->
                update { it.copy(rhesus = v) }
            }
            Entries(EntryKind.ALLERGY)
            Entries(EntryKind.CONDITION)
            Label("Grossesse en cours")
            Choices(YesNo.entries.map { it to it.label }, form.pregnancy) { v -> update { it.copy(pregnancy = v) } }
            if (form.pregnancy == YesNo.YES) {
                Field("Précisions sur la grossesse", form.pregnancyDetails) { v -> update { it.copy(pregnancyDetails = v) } }
            }
        }

        SectionCard(Section.TREATMENTS) {
            Hint("Vos médicaments en cours sont ajoutés automatiquement.")
            Field("Autres traitements", form.otherTreatments) { v -> update { it.copy(otherTreatments = v) } }
        }

        SectionCard(Section.HISTORY) {
            Entries(EntryKind.SURGERY)
            Entries(EntryKind.HOSPITALIZATION)
            Entries(EntryKind.IMPLANT)
            Entries(EntryKind.VACCINE)
        }

        SectionCard(Section.CONTACTS) {
            Entries(EntryKind.CONTACT)
            Label("Médecin traitant")
            Field("Nom du médecin", form.doctorName) { v -> update { it.copy(doctorName = v) } }
            Field("Téléphone du médecin", form.doctorPhone, KeyboardType.Phone) { v -> update { it.copy(doctorPhone = v) } }
            Field("Précisions (médecin)", form.doctorDetails) { v -> update { it.copy(doctorDetails = v) } }
            Label("Pharmacie habituelle")
            Field("Nom de la pharmacie", form.pharmacyName) { v -> update { it.copy(pharmacyName = v) } }
            Field("Téléphone de la pharmacie", form.pharmacyPhone, KeyboardType.Phone) { v -> update { it.copy(pharmacyPhone = v) } }
            Field("Précisions (pharmacie)", form.pharmacyDetails) { v -> update { it.copy(pharmacyDetails = v) } }
            Label("Personne de confiance")
            Field("Nom de la personne de confiance", form.trustedPersonName) { v -> update { it.copy(trustedPersonName = v) } }
            Field("Téléphone de la personne de confiance", form.trustedPersonPhone, KeyboardType.Phone) { v ->
                update { it.copy(trustedPersonPhone = v) }
            }
        }

        SectionCard(Section.ADMIN) {
            Field("Mutuelle", form.insuranceName) { v -> update { it.copy(insuranceName = v) } }
            Field("N° d'affilié", form.insuranceNumber) { v -> update { it.copy(insuranceNumber = v) } }
            Label("Don d'organes")
            Choices(YesNo.entries.map { it to it.label }, form.organDonation) { v -> update { it.copy(organDonation = v) } }
            Field("Directives anticipées", form.advanceDirectives) { v -> update { it.copy(advanceDirectives = v) } }
        }

        SectionCard(Section.NOTES) {
            Field("À savoir pour les secours", form.notes) { v -> update { it.copy(notes = v) } }
        }

        viewModel.error?.let { Hint(it, color = StatusColors.missed) }
        PushButton(
            text = "Enregistrer",
            onClick = { if (viewModel.save(onDone)) sounds.play(Sound.SUCCESS) },
            modifier = Modifier.fillMaxWidth(),
        )
    }

    if (confirmLeave) {
        AlertDialog(
            onDismissRequest = { confirmLeave = false },
            title = { Text("Quitter sans enregistrer ?") },
            text = { Text("Vos modifications de la fiche seront perdues.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmLeave = false
                    onDone()
                }) { Text("Quitter") }
            },
            dismissButton = { TextButton(onClick = { confirmLeave = false }) { Text("Continuer") } },
        )
    }
}

@Composable
private fun SectionCard(section: Section, content: @Composable () -> Unit) {
    DepthCard(Modifier.fillMaxWidth()) {
        Text(section.title, style = MaterialTheme.typography.titleMedium)
        content()
    }
}

/** One entry's fields; allergies add their type and severity, contacts their phone. */
@Composable
private fun EntryEditor(entry: EmergencyEntry, nameLabel: String, onChange: ((EmergencyEntry) -> EmergencyEntry) -> Unit, onRemove: () -> Unit) {
    HorizontalDivider(Modifier.padding(vertical = 6.dp))
    Field(nameLabel, entry.label) { v -> onChange { it.copy(label = v) } }
    when (entry.kind) {
        EntryKind.ALLERGY -> {
            Choices(AllergyType.entries.map { it to it.label }, entry.allergyType) { v -> onChange { it.copy(allergyType = v) } }
            Choices(Severity.entries.map { it to it.label }, entry.severity) { v -> onChange { it.copy(severity = v) } }
        }
        EntryKind.CONTACT -> Field("Téléphone du contact", entry.phone, KeyboardType.Phone) { v -> onChange { it.copy(phone = v) } }
        EntryKind.CONDITION -> Unit
        else -> Field("Date", entry.date) { v -> onChange { it.copy(date = v) } }
    }
    Field(if (entry.kind == EntryKind.CONTACT) "Lien (ex. : fille)" else "Précisions", entry.detail) { v ->
        onChange { it.copy(detail = v) }
    }
    TextButton(onClick = onRemove) { Text("Supprimer") }
}

@Composable
private fun Field(label: String, value: String, keyboard: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
    )
}
