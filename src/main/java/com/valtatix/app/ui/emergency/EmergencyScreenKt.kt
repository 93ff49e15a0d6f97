package com.valtatix.app.ui.emergency

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.Medication
import com.valtatix.app.data.YesNo
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.domain.bloodLabel
import com.valtatix.app.domain.currentTreatments
import com.valtatix.app.emergency.entryLine
import com.valtatix.app.emergency.label
import com.valtatix.app.emergency.treatmentLine
import com.valtatix.app.emergency.updatedLine
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.sound.SoundPlayer
import java.time.LocalDate

private val UrgentRed = Color(0xFFB71C1C)
private val NoteBackground = Color(0xFFFFF4D6)

@Composable
private fun EmergencyContent(
    viewModel: EmergencyViewModel,
    confirmWallpaper: MutableState<Boolean>,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    sounds: SoundPlayer,
    onEdit: () -> Unit,
    context: Context,
    today: LocalDate?,
    medications: State<List<Medication>>,
    cardState: State<EmergencyCard?>,
    storagePermission: ManagedActivityResultLauncher<String, Boolean>,
) {
    // Every edit entry point plays the tap sound before navigating, so the header and the bottom
    // button behave the same.
    fun edit() {
        sounds.play(Sound.TAP)
        onEdit()
    }

    Box(Modifier.fillMaxSize().background(Color.White)) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(contentPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Header(onBack, ::edit)
            PushButton(
                "Appeler le 112",
                { call(sounds, context, "112") },
                Modifier.fillMaxWidth(),
                UrgentRed,
                icon = Icons.Filled.Call,
                height = 76.dp,
            )

            // Tant que la fiche n'est pas chargée, seul le bouton d'appel est affiché.
            val card = cardState.value ?: return@Column
            val profile = card.profile
            // today is force-unwrapped here, so this screen must never receive a non-null card
            // while today is still null; a null date throws. Current medications come first with a
            // pill prefix, then a single "Autres" line only when the free-text field is non-blank
            // after trimming.
            val treatments = currentTreatments(medications.value, today!!).map { "💊 " + treatmentLine(it, today) } +
                listOfNotNull(profile.otherTreatments.trim().ifEmpty { null }?.let { "Autres : $it" })

            // An empty card still lists treatments, since medications come from a separate source
            // and may exist without any profile data.
            if (card.isEmpty()) {
                EmptyCard(::edit)
                InfoCard("💊 Traitements", treatments, 1)
            } else {
                IdentityCard(card, today)
                AllergyCard(card.allergies)
                BloodCard(bloodLabel(profile.bloodGroup, profile.rhesus))
                // The trailing integers passed to InfoCard differ per card (1, 3, 4, 5, 8); keep
                // each value with its card when reordering sections.
                InfoCard(
                    "🩺 Maladies et pathologies",
                    card.entries(EntryKind.CONDITION).map { "• " + entryLine(it) },
                    3,
                    "Non renseigné",
                )
                InfoCard("💊 Traitements", treatments, 4, "Aucun traitement renseigné")
                // Notes are listed only when non-blank after trimming; the warm tint sets them
                // apart from the other sections.
                InfoCard(
                    "📝 À savoir pour les secours",
                    listOfNotNull(profile.notesForResponders.trim().ifEmpty { null }),
                    5,
                    tint = NoteBackground,
                )
                ContactsCard(card) { number -> call(sounds, context, number) }
                HistoryCard(card)
                InfoCard(
                    "📋 Administratif",
                    listOfNotNull(
                        profile.insuranceName.trim().ifEmpty { null }?.let { "Mutuelle : $it" },
                        profile.insuranceNumber.trim().ifEmpty { null }?.let { "N° d'affilié : $it" },
                        profile.organDonation.takeIf { it != YesNo.UNSPECIFIED }?.let { "Don d'organes : ${it.label}" },
                        profile.advanceDirectives.trim().ifEmpty { null }?.let { "Directives anticipées : $it" },
                    ),
                    8,
                )
                Text(
                    updatedLine(profile.updatedAt),
                    Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                PushButton(
                    "Modifier ma fiche",
                    ::edit,
                    Modifier.fillMaxWidth(),
                    MaterialTheme.colorScheme.primary,
                    icon = Icons.Filled.Edit,
                )
            }

            // Export stays outside the if/else so it shows for both empty and filled cards; it is
            // skipped only by the early return while the card is still loading.
            ExportCard(
                viewModel.busy,
                {
                    sounds.play(Sound.TAP)
                    viewModel.prepareWallet(card, medications.value)
                },
                {
                    sounds.play(Sound.TAP)
                    viewModel.prepareSheet(card, medications.value)
                },
                {
                    sounds.play(Sound.TAP)
                    viewModel.prepareQrCard(card, medications.value)
                },
            )
            Spacer(Modifier.height(16.dp))
        }
    }

    viewModel.preview?.let { preview ->
        PreviewDialog(
            preview,
            viewModel.busy,
            { save(sounds, context, storagePermission, viewModel) },
            {
                sounds.play(Sound.TAP)
                confirmWallpaper.value = true
            },
            {
                // Dismissing the preview also clears the confirm flag; otherwise a stale true
                // would survive until the next preview appears and pop the dialog immediately.
                viewModel.dismissPreview()
                confirmWallpaper.value = false
            },
        )
    }

    // The wallpaper dialog also requires a live preview, so a confirm flag left true after the
    // preview is cleared never reopens it on its own.
    if (confirmWallpaper.value && viewModel.preview != null) {
        // Applying sets the wallpaper, then closes the preview and the confirm flag in one click,
        // leaving no dialog open.
        AlertDialog(
            onDismissRequest = { confirmWallpaper.value = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.applyWallpaper()
                    viewModel.dismissPreview()
                    confirmWallpaper.value = false
                }) { Text("Appliquer") }
            },
            dismissButton = {
                TextButton(onClick = { confirmWallpaper.value = false }) { Text("Annuler") }
            },
            title = { Text("Fond d'écran") },
            text = { Text("Utiliser cette fiche comme fond d'écran ?") },
        )
    }

    // Outcome messages are shown after preview and wallpaper dialogs, so they draw on top; both OK
    // and outside dismissal clear the outcome.
    viewModel.outcome?.let { outcome ->
        val (title, text) = message(outcome)
        AlertDialog(
            onDismissRequest = viewModel::dismissOutcome,
            confirmButton = {
                TextButton(onClick = viewModel::dismissOutcome) { Text("OK") }
            },
            title = { Text(title) },
            text = { Text(text) },
        )
    }
}
