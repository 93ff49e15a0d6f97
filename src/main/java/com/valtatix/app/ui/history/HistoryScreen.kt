/*
 * Renders the medication history screen: two adherence rings, a month calendar whose day cells are
 * tinted by day status, a legend, and the dose list for the selected day. HistoryScreen reads one
 * HistoryUiState snapshot from HistoryViewModel and hands pieces of it to stateless helpers
 * (DayCell, Legend, AdherenceCard, DayDetails) that draw only from their arguments. User actions
 * go back to the view model only through changeMonth and select, and each one plays the tap sound
 * first. A new state emission recomposes the whole screen, so the calendar, rings and detail card
 * always show the same snapshot.
 */
package com.valtatix.app.ui.history

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valtatix.app.domain.DayStatus
import com.valtatix.app.domain.DoseState
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.ProgressRing
import com.valtatix.app.ui.doseTimingLabel
import com.valtatix.app.ui.initial
import com.valtatix.app.ui.label
import com.valtatix.app.ui.longLabel
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.theme.LocalEffects3D
import com.valtatix.app.ui.theme.StatusColors
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId

/** Historique visuel : calendrier colorisé + adhésion + détail d'un jour. */
@Composable
fun HistoryScreen(
    contentPadding: PaddingValues,
    viewModel: HistoryViewModel = viewModel(factory = HistoryViewModel.Factory),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so there
    // are no updates while the screen is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val sounds = LocalSounds.current

    // verticalScroll comes before both paddings, so the content padding and the side margins sit
    // inside the scrolled content and scroll with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(contentPadding)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Historique", style = MaterialTheme.typography.headlineMedium)

        // Adhésion : mois affiché + 30 derniers jours.
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // Both cards get weight 1f, so they split the row width equally whatever their titles.
            AdherenceCard("Ce mois-ci", state.monthPercent, Modifier.weight(1f))
            AdherenceCard("30 derniers jours", state.last30DaysPercent, Modifier.weight(1f))
        }

        // Calendrier du mois.
        DepthCard(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The arrows pass a relative step of -1 or +1 months; the view model decides the
                // new month, and the title below only reflects state.month after the next
                // emission.
                IconButton(onClick = {
                    sounds.play(Sound.TAP)
                    viewModel.changeMonth(-1)
                }) { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, contentDescription = "Mois précédent") }
                Text(
                    text = state.month.label(),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                )
                IconButton(onClick = {
                    sounds.play(Sound.TAP)
                    viewModel.changeMonth(1)
                }) { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = "Mois suivant") }
            }

            Row {
                // DayOfWeek.entries runs Monday to Sunday, which matches the Monday-based offset
                // used for the grid.
                DayOfWeek.entries.forEach { day ->
                    Text(
                        text = day.initial(),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // Cellules du mois : décalage initial (lundi = 0) puis les jours.
            val firstOffset = state.month.atDay(1).dayOfWeek.ordinal
            // The ordinal is 0 for Monday, so that many null cells come first. For example, a
            // 30-day month starting on a Sunday gives 6 nulls plus 30 dates, which is 36 cells.
            val cells = List(firstOffset) { null } + (1..state.month.lengthOfMonth()).map { state.month.atDay(it) }
            // chunked(7) gives full weeks except possibly the last one; the 36-cell example gives
            // 5 full rows and a final row of 1 cell.
            cells.chunked(7).forEach { week ->
                Row {
                    week.forEach { date ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .padding(3.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Null leading cells keep their weighted square Box but draw nothing,
                            // so day 1 lands under the correct weekday.
                            if (date != null) {
                                // A cell is selected by value equality with state.selected, so at
                                // most one date in the grid is highlighted.
                                DayCell(
                                    date = date,
                                    status = state.statusOf(date),
                                    selected = date == state.selected,
                                    onClick = {
                                        sounds.play(Sound.TAP)
                                        viewModel.select(date)
                                    },
                                )
                            }
                        }
                    }
                    // Compléter la semaine partielle pour un alignement stable.
                    repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
                }
            }

            Legend()
        }

        // Détail du jour sélectionné.
        DayDetails(state)
        // The trailing spacer leaves room below the last card at the end of the scroll.
        Spacer(Modifier.size(16.dp))
    }
}

/**
 * Statuses with no outcome yet map to null; DayCell reads null as "use the neutral background, no
 * shadow, default text colour".
 */
private fun DayStatus.color(): Color? = when (this) {
    DayStatus.ALL_TAKEN -> StatusColors.taken
    DayStatus.PARTIAL -> StatusColors.partial
    DayStatus.MISSED -> StatusColors.missed
    DayStatus.UPCOMING, DayStatus.NONE -> null
}

@Composable
private fun DayCell(date: LocalDate, status: DayStatus, selected: Boolean, onClick: () -> Unit) {
    // A damping ratio of 0.45 is underdamped, so a newly selected cell overshoots 1.12 briefly
    // before settling, and a deselected one bounces back to 1.
    val scale by animateFloatAsState(
        targetValue = if (selected) 1.12f else 1f,
        animationSpec = spring(dampingRatio = 0.45f),
        label = "day",
    )
    val color = status.color()
    // LocalDate.now() uses the system clock and zone and is read only when this cell recomposes,
    // so the today ring moves only on a later recomposition.
    val isToday = date == LocalDate.now()
    // Scale is applied before shadow, background and border, so all three grow with the selection;
    // clickable comes last and covers the whole circle.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .scale(scale)
            .shadow(if (color != null && LocalEffects3D.current) 4.dp else 0.dp, CircleShape)
            .background(color ?: MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f), CircleShape)
            .border(
                if (selected) 2.5.dp else if (isToday) 2.5.dp else 0.dp,
                when {
                    // Selection takes priority over today, so a selected today cell gets the
                    // primary border colour; both cases use the same 2.5.dp width.
                    selected -> MaterialTheme.colorScheme.primary
                    isToday -> MaterialTheme.colorScheme.onSurface
                    else -> Color.Transparent
                },
                CircleShape,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // White text is used only on coloured status circles; neutral cells use onSurface so the
        // text stays readable on the translucent background.
        Text(
            text = date.dayOfMonth.toString(),
            style = MaterialTheme.typography.bodyLarge,
            color = if (color != null) Color.White else MaterialTheme.colorScheme.onSurface,
        )
    }
}

@Composable
private fun Legend() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        // There are entries only for the three coloured statuses; upcoming and empty days have no
        // colour, so they have no legend entry.
        listOf(
            "Tout pris" to StatusColors.taken,
            "En partie" to StatusColors.partial,
            "Manqué" to StatusColors.missed,
        ).forEach { (label, color) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(12.dp).background(color, CircleShape))
                Spacer(Modifier.width(6.dp))
                Text(label, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

@Composable
private fun AdherenceCard(title: String, percent: Int?, modifier: Modifier = Modifier) {
    // Thresholds are checked from the top: 95 gives taken, 75 gives partial, 69 gives missed, and
    // null (no data) gives neutral.
    val color = when {
        percent == null -> StatusColors.neutral
        percent >= 90 -> StatusColors.taken
        percent >= 70 -> StatusColors.partial
        else -> StatusColors.missed
    }
    DepthCard(modifier) {
        Text(
            title,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.size(8.dp))
        // Null is drawn as an empty ring (0 progress); otherwise the percent becomes a fraction,
        // so 85 becomes 0.85.
        ProgressRing(
            progress = (percent ?: 0) / 100f,
            color = color,
            modifier = Modifier.size(104.dp).align(Alignment.CenterHorizontally),
        ) {
            // The dash separates "no data" from a real 0 %, which would otherwise draw the same
            // empty ring.
            Text(
                percent?.let { "$it %" } ?: "—",
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Text(
            "de régularité",
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun DayDetails(state: HistoryUiState) {
    // If the selected date has no key in days, the card is skipped entirely; a present but empty
    // list still shows the card with the "no dose" message.
    val doses = state.days[state.selected] ?: return
    DepthCard(Modifier.fillMaxWidth()) {
        Text(state.selected.longLabel(), style = MaterialTheme.typography.titleMedium)
        if (doses.isEmpty()) {
            Text(
                "Aucune prise prévue ce jour-là.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // The when covers every DoseState, so SKIPPED and MISSED share the cross and the missed
        // colour but keep separate labels.
        doses.forEach { dose ->
            val (marker, label, color) = when (dose.state) {
                DoseState.TAKEN -> Triple("✓", "Pris", StatusColors.taken)
                DoseState.SKIPPED -> Triple("✗", "Pas pris", StatusColors.missed)
                DoseState.MISSED -> Triple("✗", "Manqué", StatusColors.missed)
                DoseState.LATE -> Triple("!", "En retard", StatusColors.partial)
                DoseState.UPCOMING -> Triple("•", "À venir", StatusColors.neutral)
            }
            Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "${dose.dose.medication.icon} ${dose.dose.medication.name}",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Only a TAKEN dose passes taken = true; takenAt, when present, is turned into
                    // a local date-time in the device's default zone before formatting.
                    Text(
                        doseTimingLabel(
                            plannedDate = dose.dose.date,
                            plannedTime = dose.dose.time,
                            taken = dose.state == DoseState.TAKEN,
                            takenAt = dose.takenAt?.atZone(ZoneId.systemDefault())?.toLocalDateTime(),
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Text("$marker $label", color = color, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
