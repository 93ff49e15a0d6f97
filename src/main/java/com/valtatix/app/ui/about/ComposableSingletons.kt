/*
 * Builds the fixed pieces of an about screen as composable lambdas: a back-arrow icon, a thank-you
 * line, creation credits, two contributor entries and release notes drawn from Changelog. Each
 * value is stored once in the object, so callers pass the same lambda each time. The scoped
 * lambdas can only be run where a RowScope or ColumnScope is available, such as inside a Row or
 * Column content block.
 */
package com.valtatix.app.ui.about

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.valtatix.app.ui.components.BeatingHeart
import com.valtatix.app.ui.components.FloatingHearts
import com.valtatix.app.ui.components.SectionTitle

internal object ComposableSingletons {
    /**
     * The content description gives screen readers a label, since the icon has no visible text.
     */
    val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour") }
    val thanks: @Composable RowScope.() -> Unit = { Text("🎉 Merci d'utiliser MédiTime !") }
    /**
     * Every credit row uses the same name and differs only by role and emoji, and the rows appear
     * in call order.
     */
    val creation: @Composable ColumnScope.() -> Unit = {
        SectionTitle("🛠️ Création")
        CreditRow(role = "Développeur", name = "NovaPixel", emoji = "🧑‍💻")
        CreditRow(role = "Code", name = "NovaPixel", emoji = "⌨️")
        CreditRow(role = "Design & interface", name = "NovaPixel", emoji = "🎨")
        CreditRow(role = "Conception", name = "NovaPixel", emoji = "💡")
    }
    val contributors: @Composable ColumnScope.() -> Unit = {
        SectionTitle("🤝 Contributeurs")

        // First contributor, with floating and beating hearts
        Row(
            modifier = Modifier.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 56 dp box with centered content stacks its children. matchParentSize lets
            // FloatingHearts fill the box without changing the box's size, and BeatingHeart is
            // drawn after it, so it sits on top.
            Box(
                modifier = Modifier.size(56.dp),
                contentAlignment = Alignment.Center
            ) {
                FloatingHearts(modifier = Modifier.matchParentSize())
                BeatingHeart()
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the column the width left after the 56 dp box and the 10 dp spacer,
            // so long text stays inside the row.
            Column(modifier = Modifier.weight(1f)) {
                Text("Camille Durand", style = MaterialTheme.typography.titleMedium)
                // This is a fixed color, not a theme color, so it does not change with the color
                // scheme.
                Text(
                    "1ère contributrice",
                    color = Color(0xFFFF5A7A),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))

        // Second contributor, with a sparkle
        Row(
            modifier = Modifier.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The same 56 dp box keeps this entry's text aligned with the first entry's.
            Box(
                modifier = Modifier.size(56.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "✨",
                    style = MaterialTheme.typography.titleLarge
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("Léa Martin", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Contributrice",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
    /**
     * A divider is drawn only before entries after the first. Three releases give two dividers,
     * and an empty Changelog shows just the title.
     */
    val releases: @Composable ColumnScope.() -> Unit = {
        SectionTitle("🆕 Nouveautés")
        Changelog.forEachIndexed { i, release ->
            if (i > 0) HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            ReleaseNotes(release = release)
        }
    }
}
