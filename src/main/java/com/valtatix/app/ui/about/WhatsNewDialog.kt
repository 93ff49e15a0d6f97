/*
 * Shows only the newest Changelog entry in an AlertDialog: its version and date, one bulleted line
 * per change, then a pointer to the credits screen. The button and a dismissal outside the dialog
 * both call the same onDismiss, so the caller alone decides whether it stays shown.
 */
package com.valtatix.app.ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Annonce des nouveautés (cf. [Changelog]). */
@Composable
fun WhatsNewDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("C'est noté") } },
        title = { Text("Nouveautés de ValtaTix") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // With an empty Changelog the body is left blank, while the title and button still
                // appear.
                val release = Changelog.firstOrNull() ?: return@Column
                Text("Version ${release.version} · ${release.date}", fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(6.dp))
                release.changes.forEach { change ->
                    Text("• $change")
                }
                Spacer(Modifier.height(6.dp))
                Text("Toutes les versions et tout le travail derrière l'app : Crédits.")
            }
        },
    )
}
