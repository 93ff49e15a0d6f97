/*
 * Draws the about screen as a scrolling page of four cards, each given an entrance index from 0 to
 * 3 in page order. It also provides the two row layouts used for credits and for release notes.
 * The first card's row and the contents of the other three cards come from ComposableSingletons
 * members, and the version shown is the built app's BuildConfig.VERSION_NAME.
 */
package com.valtatix.app.ui.about

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valtatix.app.BuildConfig
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.staggeredEntrance
import com.valtatix.app.ui.settings.Hint
import com.valtatix.app.ui.settings.ScrollingPage
import com.valtatix.app.ui.settings.SubScreenHeader

/** À propos & Crédits: thanks, credits, contributors and every release, newest first. */
@Composable
fun AboutScreen(contentPadding: PaddingValues, onBack: () -> Unit) {
    ScrollingPage(contentPadding) {
        // The header's back action is onBack, passed straight through.
        SubScreenHeader("À propos & Crédits", onBack)
        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(0)) {
            Row(content = ComposableSingletons.thanks)
            Hint("Version ${BuildConfig.VERSION_NAME}")
        }
        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(1), content = ComposableSingletons.creation)
        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(2), content = ComposableSingletons.contributors)
        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(3), content = ComposableSingletons.releases)
    }
}

@Composable
fun CreditRow(role: String, name: String, emoji: String) {
    Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // A fixed 56 dp box centres the emoji, so names line up whatever the width of the emoji.
        Box(Modifier.size(56.dp), contentAlignment = Alignment.Center) {
            Text(emoji, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.width(10.dp))
        // The weight gives the text column all the remaining width, so a long name or role wraps
        // instead of pushing the row wider.
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.titleMedium)
            Hint(role)
        }
    }
}

/** One release: its version, date and changes. */
@Composable
fun ReleaseNotes(release: Release) {
    Column {
        Text("Version ${release.version} · ${release.date}", fontWeight = FontWeight.Bold)
        // Each change becomes its own bullet, 4 dp below the last one; an empty list shows just
        // the version line.
        release.changes.forEach { change ->
            Text("• $change", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 4.dp))
        }
    }
}
