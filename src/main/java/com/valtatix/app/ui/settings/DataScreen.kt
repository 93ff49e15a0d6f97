/*
 * Renders a settings sub-page with verse text, one row per embedded legal document, and a full
 * data erase guarded by two dialogs. A saveable integer step drives the erase flow: the button
 * moves it from 0 to 1, the first dialog's confirm moves it to 2, and cancel or dismiss returns it
 * to 0. At step 2, FinalEraseDialog counts down three seconds before its confirm button is
 * enabled. Confirming plays a sound and calls eraseAllData on the app container; the step goes
 * back to 0, with a long Toast, only when that call returns false. Legal rows do not navigate
 * themselves: they pass the chosen document to onOpenLegal.
 */
package com.valtatix.app.ui.settings

import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valtatix.app.R
import com.valtatix.app.appContainer
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.components.staggeredEntrance
import com.valtatix.app.ui.legal.LegalDoc
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.theme.StatusColors
import kotlinx.coroutines.delay

/**
 * Sous-écran « Données ». Trois sections, dans cet ordre :
 *  1. Versets + attribution ;
 *  2. Informations légales — un lien par document intégré ;
 *  3. Gestion des données — effacement total, sous double confirmation.
 *
 * « Effacer tout » exécute [com.valtatix.app.AppContainer.eraseAllData] ;
 * en cas d'échec, l'écran revient au repos et un message l'annonce.
 */
@Composable
fun DataScreen(
    contentPadding: PaddingValues,
    onOpenLegal: (LegalDoc) -> Unit,
    onBack: () -> Unit,
) {
    // The context is read here, during composition, because the onConfirm lambda later runs
    // outside composition. That lambda needs the context both for eraseAllData and for the Toast.
    val context = LocalContext.current
    // The sound player is read once here and reused by every click handler below.
    val sounds = LocalSounds.current

    /**
     * 0 = repos, 1 = premier dialogue, 2 = compte à rebours final. L'étape
     * survit à une rotation : une double confirmation n'a pas à recommencer
     * quand on tourne l'écran.
     */
    var eraseStep by rememberSaveable { mutableIntStateOf(0) }

    ScrollingPage(contentPadding) {
        SubScreenHeader("Données", onBack)

        // 1. Versets + attribution.
        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(0)) {
            Text(
                text = stringResource(R.string.verse_here),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.verse_attribution),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // 2. Informations légales.
        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(1)) {
            Text("📚 Informations légales", style = MaterialTheme.typography.titleMedium)
            // A divider goes before every row except the first, so it only separates rows. With
            // three entries, for example, two dividers are drawn.
            LegalDoc.entries.forEachIndexed { index, doc ->
                if (index > 0) HorizontalDivider()
                // Each row's lambda captures its own enum constant, so a click passes exactly that
                // document to onOpenLegal.
                LinkRow(
                    "${doc.emoji} ${doc.title}",
                    null,
                    onClick = { onOpenLegal(doc) },
                )
            }
        }

        // 3. Gestion des données : effacement total.
        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(2)) {
            Text("🧹 Gestion des données", style = MaterialTheme.typography.titleMedium)
            Text(
                text = "Pour repartir de zéro, vous pouvez effacer de ce téléphone toutes les données de MédiTime.",
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            // This tap only opens the first dialog by setting the step to 1; no data is touched at
            // this point.
            PushButton(
                text = "Effacer toutes mes données",
                onClick = {
                    sounds.play(Sound.TAP)
                    eraseStep = 1
                },
                modifier = Modifier.fillMaxWidth(),
                color = StatusColors.missed,
                icon = Icons.Filled.Delete,
            )
        }
    }

    // Double confirmation : confirmer le premier dialogue ouvre le compte à
    // rebours final, jamais l'effacement.
    if (eraseStep == 1) {
        // onDismissRequest, from a tap outside or the back action, returns to rest exactly as
        // Cancel does.
        AlertDialog(
            onDismissRequest = { eraseStep = 0 },
            title = { Text("Effacer toutes les données ?") },
            text = {
                Text(
                    "Cette action est définitive. Elle supprime tout votre historique, " +
                        "votre streak, vos paramètres et votre abonnement, partout en même " +
                        "temps.\n\nAucune sauvegarde n'est faite dans le cloud : une fois " +
                        "validée, l'opération est irréversible.",
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        sounds.play(Sound.TAP)
                        eraseStep = 2
                    },
                ) { Text("Continuer") }
            },
            dismissButton = {
                TextButton(onClick = { eraseStep = 0 }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }

    // The two step checks are mutually exclusive, so this dialog replaces the first one. When the
    // step leaves 2, FinalEraseDialog leaves composition and its countdown state is dropped, so
    // the next entry starts again at 3.
    if (eraseStep == 2) {
        FinalEraseDialog(
            onConfirm = {
                sounds.play(Sound.DELETED)
                // Échec de l'effacement : retour au repos, et on le dit.
                val erased = context.appContainer.eraseAllData(context)
                if (!erased) {
                    // Setting the step to 0 closes the final dialog, so a retry has to pass
                    // through both confirmations again.
                    eraseStep = 0
                    Toast.makeText(
                        context,
                        "Le téléphone a refusé l'effacement. Réessayez.",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            },
            onDismiss = { eraseStep = 0 },
        )
    }
}

/**
 * Dernière marche : un compte à rebours de trois secondes, piloté par la
 * coroutine de la composition. Le bouton « Tout effacer » reste désactivé
 * tant que le compte n'est pas arrivé à zéro.
 */
@Composable
private fun FinalEraseDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // This uses plain remember, not rememberSaveable. A rotation during this step therefore
    // restores eraseStep at 2 but recreates the countdown at 3, which restarts the wait.
    var countdown by remember { mutableIntStateOf(3) }
    // The Unit key starts the effect once, when the dialog enters composition, and recompositions
    // caused by countdown changes do not restart it. The coroutine is cancelled when the dialog
    // leaves composition.
    LaunchedEffect(Unit) {
        // Trace: 3 becomes 2 after one second, 1 after two seconds and 0 after three, and then the
        // loop exits. Each decrement triggers a recomposition that updates the label and the
        // enabled flag.
        while (countdown > 0) {
            delay(1_000)
            countdown -= 1
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Toutes les données seront effacées") },
        text = {
            Text(
                "Vous allez perdre définitivement tout votre historique et vos " +
                    "réglages. Cette opération ne peut pas être annulée.",
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = countdown == 0) {
                // While the button is disabled, its label shows the remaining seconds through the
                // duration_seconds resource formatted with countdown.
                if (countdown > 0) {
                    Text(
                        "Tout effacer (" +
                            stringResource(R.string.duration_seconds, countdown) +
                            ")",
                    )
                } else {
                    // The error color appears only once countdown is 0, which is the same moment
                    // the button becomes enabled.
                    Text(
                        "Tout effacer",
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
    )
}
