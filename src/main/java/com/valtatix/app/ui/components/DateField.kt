/*
 * A text field for a date in dd/MM/yyyy that reports a date only when the typed text parses, and
 * null when the field is cleared.
 */
package com.valtatix.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.time.LocalDate
import java.time.format.DateTimeFormatter

private val dateInput = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/** A date typed as dd/MM/yyyy; [onDate] gets each complete date, and null once the field is cleared. */
@Composable
fun DateField(label: String, date: LocalDate?, onDate: (LocalDate?) -> Unit) {
    // Keying on date resets the text whenever the parent passes a different date, and shows that
    // date in the field's format.
    var text by remember(date) { mutableStateOf(date?.format(dateInput).orEmpty()) }
    OutlinedTextField(
        text,
        { value ->
            text = value
            // Text that is partial or doesn't parse calls nothing, so the parent keeps its last
            // date while the field shows what was typed. Surrounding spaces are trimmed first.
            if (value.isBlank()) onDate(null)
            else runCatching { LocalDate.parse(value.trim(), dateInput) }.getOrNull()?.let(onDate)
        },
        Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
    )
}
