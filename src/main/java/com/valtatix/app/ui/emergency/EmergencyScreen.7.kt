package com.valtatix.app.ui.emergency

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valtatix.app.emergency.dialable
import com.valtatix.app.ui.components.PushButton

private val CallGreen = Color(0xFF1B7F4C)

// The contacts card lists each person with their name, role and phone,
// and a call button for each dialable number.
@Composable
private fun ColumnScope.ContactsCardContent(people: List<Person>, onCall: (String) -> Unit) {
    Text("📞 Contacts", style = MaterialTheme.typography.titleMedium)
    people.forEachIndexed { index, person ->
        if (index > 0) HorizontalDivider(Modifier.padding(vertical = 4.dp))
        Row(
            Modifier.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted column takes the leftover width, so the call button keeps its size and
            // long names wrap instead.
            Column(Modifier.weight(1f)) {
                Text(person.name, style = MaterialTheme.typography.titleMedium)
                if (person.role.isNotEmpty()) {
                    Text(
                        person.role,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Empty role or phone lines are skipped rather than rendered blank, keeping each
                // row compact.
                if (person.phone.isNotEmpty()) {
                    Text(person.phone, style = MaterialTheme.typography.bodyLarge)
                }
            }
            // The button only appears when dialable(phone) leaves something to dial, so a phone
            // shown as text may still get no button; onCall receives the raw phone string, not the
            // dialable result.
            if (dialable(person.phone).isNotEmpty()) {
                Spacer(Modifier.width(8.dp))
                PushButton(
                    "Appeler",
                    { onCall(person.phone) },
                    color = CallGreen,
                    icon = Icons.Filled.Call,
                    height = 52.dp,
                )
            }
        }
    }
}
