/*
 * Builds the daily dashboard as one lazy list: a header with a progress ring, the emergency
 * shortcut, a completion card, the reminder health panel, low-stock cards, an empty-day card, then
 * one card per dose. All data comes from the view model's UI state, collected with lifecycle
 * awareness. Taps on a dose card play a sound first and then call markTaken, markSkipped or undo
 * on the view model. The next emitted state moves the card between its action buttons and its
 * result row. The celebration counter is owned by TodayScreen and read by the header's
 * ConfettiBurst, and each increment is a new trigger.
 */
package com.valtatix.app.ui.today

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.valtatix.app.data.Medication
import com.valtatix.app.domain.DoseState
import com.valtatix.app.domain.DoseWithState
import com.valtatix.app.ui.longLabel
import com.valtatix.app.ui.timeLabel
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.EmergencyShortcut
import com.valtatix.app.ui.components.MedBadge
import com.valtatix.app.ui.components.ProgressRing
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.components.ReminderHealthPanel
import com.valtatix.app.ui.components.ConfettiBurst
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.theme.StatusColors
import com.valtatix.app.ui.theme.medColor

import java.time.ZoneId

import kotlinx.coroutines.delay

/** Dashboard "Aujourd'hui" : en-tête, liste du jour, stock bas. */
@Composable
fun TodayScreen(
    contentPadding: PaddingValues,
    onAddMedication: () -> Unit,
    onOpenEmergency: () -> Unit,
    viewModel: TodayViewModel = viewModel(factory = TodayViewModel.Factory),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen stops observing state when it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val sounds = LocalSounds.current

    // The isNotEmpty check matters because an empty day has takenCount 0 and 0 doses, which would
    // otherwise count as done. With 3 doses and 3 taken this is true, and with no doses it is
    // false.
    val allDone = state.doses.isNotEmpty() && state.takenCount == state.doses.size

    // Célébration (son + confettis) quand la journée se termine,
    // déclenchée uniquement à la transition "incomplet → complet" — pas au
    // chargement initial d'une journée déjà terminée.
    var celebrate by remember { mutableIntStateOf(0) }
    // This starts false, so a day that is already complete on first load does not celebrate. For
    // example, loading at 2/3 sets it to true; taking the third dose then celebrates and resets it
    // to false. Undoing sets it back to true, so completing again celebrates again.
    var wasIncomplete by remember { mutableStateOf(false) }
    // The effect restarts whenever allDone or loading changes, and a restart cancels the running
    // coroutine. An undo within the 350 ms delay therefore cancels both the sound and the
    // confetti.
    LaunchedEffect(allDone, state.loading) {
        // During loading the flag is left untouched, so a loading phase is never mistaken for an
        // incomplete-to-complete transition.
        if (state.loading) return@LaunchedEffect
        if (allDone && wasIncomplete) {
            delay(350)
            sounds.play(Sound.CELEBRATE)
            celebrate++
        }
        // This runs after any celebration, so the flag always records the completion state this
        // run observed.
        wasIncomplete = !allDone
    }

    // Vertical padding adds 8 dp on top and 24 dp at the bottom to the outer padding. Horizontal
    // padding is a fixed 16 dp, and the outer start and end values are not used.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 16.dp,
            end = 16.dp,
            top = contentPadding.calculateTopPadding() + 8.dp,
            bottom = contentPadding.calculateBottomPadding() + 24.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item(key = "header") {
            // Stacking the confetti inside the header Box with matchParentSize limits the burst to
            // the header's bounds.
            Box(contentAlignment = Alignment.TopStart) {
                Header(state)
                ConfettiBurst(celebrate, Modifier.matchParentSize(), 60)
            }
        }

        item(key = "sos") {
            EmergencyShortcut(onClick = {
                sounds.play(Sound.TAP)
                onOpenEmergency()
            })
        }

        // This item is always in the list, and AnimatedVisibility only shows or hides its content.
        // The spring's damping ratio below 1 makes the scale-in overshoot and bounce before it
        // settles.
        item(key = "done") {
            AnimatedVisibility(
                visible = allDone,
                enter = scaleIn(
                    animationSpec = spring(dampingRatio = 0.45f, stiffness = 300f),
                ) + fadeIn(),
                exit = fadeOut(),
            ) {
                DepthCard(Modifier.fillMaxWidth()) {
                    Text(
                        text = "🎉\nToutes vos prises sont faites pour aujourd'hui, bravo !",
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        item(key = "health") { ReminderHealthPanel(compact = true) }

        // The "stock-" prefix keeps low-stock keys apart from the fixed string keys used by the
        // other items.
        items(state.lowStock, key = { "stock-${it.id}" }) { med -> LowStockCard(med) }

        // The empty card waits until loading ends, so an empty list does not flash on screen while
        // data is still arriving.
        if (!state.loading && state.doses.isEmpty()) {
            item(key = "empty") {
                EmptyDay(state.hasMedications, onAddMedication, Modifier.animateItem())
            }
        }

        // Each card's fade-in is delayed by index × 45 ms, so cards appear in a stagger: index 0
        // starts at once and index 3 starts after 135 ms. The sound plays before the view model
        // call in every callback.
        itemsIndexed(state.doses, key = { _, d -> d.dose.key.toString() }) { index, dose ->
            DoseCard(
                dose = dose,
                onTaken = {
                    sounds.play(Sound.SUCCESS)
                    viewModel.markTaken(dose)
                },
                onSkipped = {
                    sounds.play(Sound.TAP)
                    viewModel.markSkipped(dose)
                },
                onUndo = {
                    sounds.play(Sound.TAP)
                    viewModel.undo(dose)
                },
                modifier = Modifier.animateItem(
                    fadeInSpec = tween(220, delayMillis = index * 45),
                ),
            )
        }
    }
}

/**
 * Shows the long date label and the title, plus a progress ring when the day has doses.
 */
@Composable
private fun Header(state: TodayUiState) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                text = state.date.longLabel(),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = "Aujourd'hui",
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        // Drawing the ring only for a non-empty list also keeps the division below from using a
        // zero total. For example, 2 taken of 4 gives progress 0.5 and the label "2/4".
        if (state.doses.isNotEmpty()) {
            val total = state.doses.size
            ProgressRing(
                progress = state.takenCount.toFloat() / total,
                color = StatusColors.taken,
                modifier = Modifier.size(92.dp),
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "${state.takenCount}/$total",
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        text = "pris",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Shows one dose card with its medication, time and status chip, plus either the action buttons or
 * a result row with an undo button. The burst counter is remembered per card and only the "Pris"
 * button increments it, just before onTaken. Its confetti overlay covers the whole card.
 */
@Composable
private fun DoseCard(
    dose: DoseWithState,
    onTaken: () -> Unit,
    onSkipped: () -> Unit,
    onUndo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val med = dose.dose.medication
    // Confettis au moment précis où on appuie sur "Pris".
    var burst by remember { mutableIntStateOf(0) }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        DepthCard(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                MedBadge(icon = med.icon, color = medColor(med.colorIndex))
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(med.name, style = MaterialTheme.typography.titleMedium)
                    // The dose line is shown only when the text is not blank, so an empty dose
                    // adds no extra row.
                    if (med.dose.isNotBlank()) {
                        Text(
                            med.dose,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = dose.dose.time.timeLabel(),
                        style = MaterialTheme.typography.titleLarge,
                    )
                    StateChip(dose.state)
                }
            }

            Spacer(Modifier.height(14.dp))

            // Only TAKEN and SKIPPED count as done, so UPCOMING, LATE and MISSED doses all still
            // show the buttons. AnimatedContent switches on this boolean rather than on the state
            // itself, so a direct change between TAKEN and SKIPPED does not animate.
            val done = dose.state == DoseState.TAKEN || dose.state == DoseState.SKIPPED
            AnimatedContent(
                targetState = done,
                transitionSpec = {
                    (fadeIn() + scaleIn(initialScale = 0.9f)) togetherWith fadeOut()
                },
                label = "dose-actions",
            ) { isDone ->
                if (isDone) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        val taken = dose.state == DoseState.TAKEN
                        // takenAt is converted to local time in the device's default zone. When it
                        // is null, the suffix is empty and the text reads "✓ Pris, bravo !".
                        val atText = dose.takenAt?.let { " à ${it.atZone(ZoneId.systemDefault()).toLocalTime().timeLabel()}" }.orEmpty()
                        Text(
                            if (taken) "✓ Pris$atText, bravo !" else "✗ Marqué comme pas pris",
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.titleMedium,
                            color = if (taken) StatusColors.taken else StatusColors.missed,
                        )
                        TextButton(onClick = onUndo) { Text("Annuler") }
                    }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        PushButton(
                            icon = Icons.Filled.Check,
                            text = "Pris",
                            color = StatusColors.taken,
                            onClick = {
                                burst++
                                onTaken()
                            },
                            modifier = Modifier.weight(1.4f),
                            minHeight = 64.dp,
                        )
                        PushButton(
                            icon = Icons.Filled.Close,
                            text = "Pas pris",
                            color = StatusColors.neutral,
                            onClick = onSkipped,
                            modifier = Modifier.weight(1.0f),
                            minHeight = 64.dp,
                        )
                    }
                }
            }
        }
        ConfettiBurst(trigger = burst, modifier = Modifier.matchParentSize())
    }
}

/**
 * Maps each dose state to a label and a colour in an exhaustive when. SKIPPED and MISSED share the
 * missed colour but keep different labels.
 */
@Composable
private fun StateChip(state: DoseState) {
    val (label, color) = when (state) {
        DoseState.UPCOMING -> "À venir" to StatusColors.neutral
        DoseState.LATE -> "En retard" to StatusColors.partial
        DoseState.TAKEN -> "Pris" to StatusColors.taken
        DoseState.SKIPPED -> "Pas pris" to StatusColors.missed
        DoseState.MISSED -> "Manqué" to StatusColors.missed
    }
    // A 50 percent corner radius gives a pill shape, and the background is the label colour at 16
    // percent alpha.
    Surface(shape = RoundedCornerShape(50), color = color.copy(alpha = 0.16f)) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = color,
        )
    }
}

@Composable
private fun LowStockCard(med: Medication, modifier: Modifier = Modifier) {
    // lerp with fraction 0.18 blends the card to 82 percent surface colour and 18 percent of the
    // partial status colour.
    DepthCard(modifier.fillMaxWidth(), tint = lerp(MaterialTheme.colorScheme.surface, StatusColors.partial, 0.18f)) {
        Text("📦 Stock bas : ${med.name}", style = MaterialTheme.typography.titleMedium)
        Text(
            "Il reste ${med.stock} unité(s). Pensez à renouveler votre traitement.",
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * If medications exist but none are scheduled today, only the title is shown. With no medications
 * at all, it adds a welcome hint and a button that calls onAddMedication.
 */
@Composable
private fun EmptyDay(hasMedications: Boolean, onAddMedication: () -> Unit, modifier: Modifier = Modifier) {
    DepthCard(modifier.fillMaxWidth()) {
        val title = if (hasMedications) "🌤️\nAucune prise prévue aujourd'hui" else "👋\nBienvenue dans MédiTime !"
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        if (!hasMedications) {
            Text(
                "Ajoutez votre premier médicament pour recevoir vos rappels.",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
            )
            PushButton(
                icon = Icons.Filled.Add,
                text = "Ajouter un médicament",
                onClick = onAddMedication,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
