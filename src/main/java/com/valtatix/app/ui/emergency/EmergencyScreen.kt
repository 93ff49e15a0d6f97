/*
 * Renders the emergency card screen in a fixed high-contrast light palette, keeps the display on
 * while it is shown, and runs the image and PDF exports through EmergencyViewModel.
 * EmergencyScreen collects the card and active medications, registers a storage-permission
 * launcher and a one-shot effect for PDF requests, then hands everything to EmergencyContent.
 * EmergencyContent lays out the cards and three dialogs: the image preview, the wallpaper
 * confirmation and the export result. Their visibility comes from viewModel.preview, the saveable
 * confirmWallpaper flag and viewModel.outcome. The confirmation can only show while a preview
 * exists. Every call button goes through call and dial, which play a tap sound and open the dialer
 * on the dialable part of the number.
 */
package com.valtatix.app.ui.emergency

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valtatix.app.R
import com.valtatix.app.appContainer
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.EmergencyProfile
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.Medication
import com.valtatix.app.data.Sex
import com.valtatix.app.data.YesNo
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.domain.bloodLabel
import com.valtatix.app.domain.currentTreatments
import com.valtatix.app.domain.isSerious
import com.valtatix.app.emergency.EmergencyExports
import com.valtatix.app.emergency.allergyLine
import com.valtatix.app.emergency.birthLine
import com.valtatix.app.emergency.bodyLine
import com.valtatix.app.emergency.dialable
import com.valtatix.app.emergency.entryLine
import com.valtatix.app.emergency.label
import com.valtatix.app.emergency.treatmentLine
import com.valtatix.app.emergency.updatedLine
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.HeartPulseBadge
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.components.RoundBadge
import com.valtatix.app.ui.components.staggeredEntrance
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.sound.SoundPlayer
import com.valtatix.app.ui.theme.LocalDarkTheme
import java.time.LocalDate

/** Rouge "urgence", fixe et indépendant du thème. */
private val UrgentRed = Color(0xFFB71C1C)
/** Fond fixe de l'alerte allergies. */
private val AlertBackground = Color(0xFFFFEBEE)

/** Fond fixe, indépendant du thème, de la ligne contexte social. */
private val NoteBackground = Color(0xFFFFF4D6)
/** Vert "appeler", fixe et indépendant du thème. */
private val CallGreen = Color(0xFF1B7F4C)

/** Palette contraste renforcé appliquée uniquement à cet écran. Les couleurs non
 *  précisées retombent sur les défauts Material3. */
private val HighContrastColors = lightColorScheme(
    primary = Color(0xFF0B3A8C), // bleu foncé "contraste renforcé"
    onPrimary = Color.White,
    background = Color.White,
    onBackground = Color.Black,
    surface = Color.White,
    onSurface = Color.Black,
    surfaceVariant = Color(0xFFEDEFF3),
    onSurfaceVariant = Color(0xFF30343B),
    error = UrgentRed,
    surfaceContainer = Color(0xFFF2F4F7),
    surfaceContainerHigh = Color(0xFFF2F4F7),
    surfaceContainerHighest = Color(0xFFE9ECF1),
    surfaceContainerLow = Color(0xFFF7F8FA),
    surfaceContainerLowest = Color.White,
)

/** Libellés (titre + texte) du dialogue de résultat de l'exportation image. */
private fun ExportOutcome.message(): Pair<String, String> = when (this) {
    // The when is used as an expression, so it must cover every ExportOutcome case. Adding a case
    // to ExportOutcome requires a title and text pair here, or this stops compiling.
    ExportOutcome.WALLPAPER_DONE -> "Fond d'écran mis à jour ✅" to
        "Verrouillez votre téléphone pour vérifier que les informations sont bien visibles."
    ExportOutcome.WALLPAPER_REFUSED -> "Changement refusé" to
        "Votre téléphone n'a pas accepté de changer le fond d'écran verrouillé. " +
            "Enregistrez l'image dans la galerie, puis définissez-la vous-même comme fond d'écran."
    ExportOutcome.GALLERY_DONE -> "Image enregistrée ✅" to
        "Elle est dans votre galerie, dossier « ValtaTix ».\n\nPour la mettre en fond d'écran verrouillé :\n" +
            "1. Ouvrez l'image dans votre galerie (ou Google Photos).\n" +
            "2. Touchez ⋮ puis « Définir comme fond d'écran » (ou « Utiliser comme »).\n" +
            "3. Choisissez « Écran de verrouillage »."
    ExportOutcome.GALLERY_FAILED -> "Image non enregistrée" to
        "L'image n'a pas pu être enregistrée dans la galerie. Vérifiez qu'il reste de la place " +
            "sur le téléphone, puis réessayez."
}

/**
 * L'écran d'urgence : carte patient, actions d'export, numéros d'urgence,
 * traitements en cours et contacts, en contraste renforcé.
 */
@Composable
fun EmergencyScreen(
    contentPadding: PaddingValues,
    onEdit: () -> Unit,
    onBack: () -> Unit,
    viewModel: EmergencyViewModel = viewModel(factory = EmergencyViewModel.Factory),
) {
    // The context is captured by the call, toast, permission and PDF lambdas below, so they all
    // act on this composition's context.
    val context = LocalContext.current
    val container = context.appContainer
    val sounds = LocalSounds.current

    // With initialValue null the card stays null until the first emission. EmergencyContent treats
    // that as not loaded and shows only the 112 button.
    val card = container.emergency.card.collectAsStateWithLifecycle(initialValue = null)
    // Starts as an empty list, so the treatments line shows no medications until the repository
    // emits.
    val activeMedications = container.repository.activeMedications.collectAsStateWithLifecycle(
        initialValue = emptyList(),
    )
    // Read again on each recomposition. It is passed down for age lines and for choosing which
    // medications count as current.
    val today = LocalDate.now()
    // rememberSaveable keeps the wallpaper-confirmation flag across configuration changes such as
    // rotation. That is why closing the preview must also reset it.
    val confirmWallpaper = rememberSaveable { mutableStateOf(false) }

    // Reste allumé, avec icônes sombres.
    KeepScreenOnWithDarkIcons()

    // Galerie sur Android 9 et avant (< API 29) : il faut le droit d'écrire dans le
    // stockage partagé pour pouvoir y sauver l'image.
    val storagePermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            // The save that saveToGallery postponed to ask for the permission is carried out here
            // once the user grants it.
            viewModel.saveToGallery()
        } else {
            // On refusal nothing is saved, and a long toast explains why.
            context.toast(
                "Sans cette autorisation, l'image ne peut pas être enregistrée dans la galerie.",
            )
        }
    }

    // Ouvre le partage ou l'impression du PDF demandé, une seule fois par demande.
    val pdfRequest = viewModel.pdfRequest
    // Keyed on the request, so the effect restarts only when a new request appears. It rereads the
    // view model and calls pdfHandled before opening anything, so a request is consumed once even
    // if recomposition restarts the effect.
    LaunchedEffect(pdfRequest) {
        val request = viewModel.pdfRequest ?: return@LaunchedEffect
        viewModel.pdfHandled()
        // printPdf and sharePdf report whether an app was started. A false result means no app
        // could handle the file, and only then does the toast appear.
        val started = if (request.print) {
            EmergencyExports.printPdf(context, request.file)
        } else {
            EmergencyExports.sharePdf(context, request.file)
        }
        if (!started) {
            // The verb is chosen from the same print flag, for example "l'imprimer" for a print
            // request.
            val action = if (request.print) "l'imprimer" else "le partager"
            context.toast("Aucune application ne permet de $action sur ce téléphone.")
        }
    }

    // Palette contraste renforcé appliquée à tout l'écran d'urgence seulement.
    HighContrast {
        // Placed inside HighContrast so every MaterialTheme read below sees the high-contrast
        // colours and the enlarged typography.
        EmergencyContent(
            viewModel, confirmWallpaper, contentPadding, onBack, sounds, onEdit, context, today,
            activeMedications, card, storagePermission,
        )
    }
}

/** Son de confirmation, puis ouverture du numéroteur. */
private fun call(sounds: SoundPlayer, context: Context, number: String) {
    // The sound plays before the dialer opens, so the tap is heard even though another activity
    // takes the foreground.
    sounds.play(Sound.TAP)
    context.dial(number)
}

/**
 * Plays the tap sound, then saves the preview to the gallery. On API 28 or lower without
 * WRITE_EXTERNAL_STORAGE, it launches the permission request instead, and the launcher callback in
 * EmergencyScreen performs the save on grant. On API 29 or higher the && short-circuits, so the
 * permission is never checked.
 */
private fun saveToGallery(
    sounds: SoundPlayer,
    context: Context,
    storagePermission: ManagedActivityResultLauncher<String, Boolean>,
    viewModel: EmergencyViewModel,
) {
    sounds.play(Sound.TAP)
    // Android 9 et avant seulement : autorisation préalable.
    val needsStoragePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ) != PackageManager.PERMISSION_GRANTED
    if (needsStoragePermission) {
        storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    } else {
        viewModel.saveToGallery()
    }
}

/**
 * Builds the scrolling column of cards and the dialogs layered above it. The dialogs are declared
 * after the Box, so they are composed independently of the scroll content.
 */
@Composable
private fun EmergencyContent(
    viewModel: EmergencyViewModel,
    confirmWallpaper: MutableState<Boolean>,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    sounds: SoundPlayer,
    onEdit: () -> Unit,
    context: Context,
    today: LocalDate,
    medications: State<List<Medication>>,
    cardState: State<EmergencyCard?>,
    storagePermission: ManagedActivityResultLauncher<String, Boolean>,
) {
    // Shared by the header, the empty-card button and the bottom button, so every edit entry point
    // plays the same sound before navigating.
    fun edit() {
        sounds.play(Sound.TAP)
        onEdit()
    }

    // The white box fills the screen behind the padded column, so no theme background shows
    // through around it.
    Box(Modifier.fillMaxSize().background(Color.White)) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(contentPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // ::edit passes the local function as a lambda, so the header's edit icon also plays
            // the tap sound.
            Header(onBack, ::edit)
            // Declared before the null check on the card, so the 112 button is usable even while
            // the card is still loading.
            PushButton(
                "Appeler le 112",
                { call(sounds, context, "112") },
                Modifier.fillMaxWidth(),
                UrgentRed,
                icon = Icons.Filled.Call,
                minHeight = 76.dp,
            )

            // Tant que la fiche n'est pas chargée, seul le bouton d'appel est affiché.
            val card = cardState.value ?: return@Column
            // For example, one current medication and otherTreatments set to "  aspirine " give
            // two lines: "💊 " followed by its treatment line, then "Autres : aspirine". With a
            // blank field only the medication lines remain.
            val profile = card.profile
            // Current medications come first with a pill prefix, then a single "Autres" line only
            // when the free-text field is non-blank after trimming.
            val treatments = currentTreatments(medications.value, today).map { "💊 " + treatmentLine(it, today) } +
                listOfNotNull(profile.otherTreatments.trim().ifEmpty { null }?.let { "Autres : $it" })

            // Even an empty card still lists treatments, because they include repository
            // medications and not only the profile. No placeholder is passed, so the card
            // disappears when there are none.
            if (card.isEmpty) {
                EmptyCard(::edit)
                InfoCard("💊 Traitements", treatments, 1)
            } else {
                // The filled branch passes increasing entrance indices (1, 3, 4, 5, 6, 7, 8) so
                // the cards appear in their visual order. AllergyCard passes no index.
                IdentityCard(profile, card, today)
                AllergyCard(card.allergies)
                BloodCard(bloodLabel(profile.bloodGroup, profile.rhesus))
                // Conditions always render, with "Non renseigné" when there are no CONDITION
                // entries. Each entry becomes a bullet line.
                InfoCard(
                    "🩺 Maladies et pathologies",
                    card.entries(EntryKind.CONDITION).map { "• " + entryLine(it) },
                    3,
                    "Non renseigné",
                )
                // Here the treatments card gets a placeholder, so with a filled card it always
                // appears, unlike the empty-card branch.
                InfoCard("💊 Traitements", treatments, 4, "Aucun traitement renseigné")
                // The responder notes have no placeholder, so blank or whitespace-only notes hide
                // this card entirely. Otherwise it shows the trimmed text on the note background.
                InfoCard(
                    "📝 À savoir pour les secours",
                    listOfNotNull(profile.notesForResponders.trim().ifEmpty { null }),
                    5,
                    tint = NoteBackground,
                )
                // Contact calls reuse call, so they play the same tap sound as the 112 button.
                ContactsCard(card) { number -> call(sounds, context, number) }
                HistoryCard(card)
                // Each administrative line appears only when its field has content. Organ donation
                // is skipped while UNSPECIFIED, and if all four are absent InfoCard omits the
                // card.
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
                // Shown only for a filled card, below the administrative section.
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

            // The export actions appear in both branches, so an empty card can still be exported.
            // All three buttons are disabled while viewModel.busy is true.
            ExportCard(
                viewModel.busy,
                {
                    sounds.play(Sound.TAP)
                    // medications.value is read when the button is clicked, not when the lambda
                    // was built, so the export uses the latest list.
                    viewModel.createImage(card, medications.value)
                },
                {
                    sounds.play(Sound.TAP)
                    viewModel.preparePdf(card, medications.value, print = false)
                },
                {
                    sounds.play(Sound.TAP)
                    viewModel.preparePdf(card, medications.value, print = true)
                },
            )
            Spacer(Modifier.height(16.dp))
        }
    }

    // The preview dialog exists exactly while viewModel.preview is non-null. Closing it goes
    // through onClosePreview, so the confirmation flag is reset as well.
    viewModel.preview?.let { preview ->
        PreviewDialog(
            preview,
            viewModel.busy,
            { saveToGallery(sounds, context, storagePermission, viewModel) },
            {
                sounds.play(Sound.TAP)
                // The wallpaper button only raises the confirmation flag. The wallpaper is set
                // from the confirmation dialog's button.
                confirmWallpaper.value = true
            },
            { onClosePreview(viewModel, confirmWallpaper) },
        )
    }

    // Both the flag and the preview are required. A flag still true after the preview went away
    // cannot show the dialog on its own.
    if (confirmWallpaper.value && viewModel.preview != null) {
        // Applying sets the wallpaper and closes the confirm flag in one click; the finished export
        // then closes the preview, leaving no dialog open.
        AlertDialog(
            onDismissRequest = { confirmWallpaper.value = false },
            confirmButton = { WallpaperButton(viewModel, confirmWallpaper) },
            dismissButton = {
                TextButton(onClick = { confirmWallpaper.value = false }) { Text("Annuler") }
            },
            title = { Text("Fond d'écran") },
            text = { Text("Utiliser cette fiche comme fond d'écran ?") },
        )
    }

    // The result dialog appears whenever the view model holds an outcome. Both tapping outside and
    // OK clear it through dismissOutcome.
    viewModel.outcome?.let { outcome ->
        val (title, text) = outcome.message()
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

/**
 * Clears the flag before closing. Because the flag is saveable and only hidden by the preview
 * check, a stale true would otherwise reopen the confirmation as soon as the next preview appears.
 */
private fun onClosePreview(
    viewModel: EmergencyViewModel,
    confirmWallpaper: MutableState<Boolean>,
) {
    confirmWallpaper.value = false
    viewModel.closePreview()
}

@Composable
private fun WallpaperButton(
    viewModel: EmergencyViewModel,
    confirmWallpaper: MutableState<Boolean>,
) {
    // The click lambda is remembered per flag and view model, so its identity stays stable across
    // recompositions.
    TextButton(
        onClick = remember(confirmWallpaper, viewModel) {
            {
                confirmWallpaper.value = false
                // The flag is lowered first, so the confirmation closes at once while the export
                // runs.
                viewModel.setLockScreenWallpaper()
            }
        },
    ) { Text(stringResource(R.string.emergency_wallpaper_set)) }
}

/**
 * LENGTH_LONG gives the user time to read these full-sentence messages.
 */
private fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

@Composable
private fun HighContrast(content: @Composable () -> Unit) {
    // Enlarges the inherited typography, for example bodyLarge to 21 sp with 28 sp line height. It
    // is rebuilt only when the surrounding typography instance changes.
    val base = MaterialTheme.typography
    val typography = remember(base) {
        base.copy(
            titleLarge = base.titleLarge.copy(fontSize = 28.sp),
            titleMedium = base.titleMedium.copy(fontSize = 23.sp, fontWeight = FontWeight.Bold),
            bodyLarge = base.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp),
            bodyMedium = base.bodyMedium.copy(fontSize = 18.sp, lineHeight = 24.sp),
            labelLarge = base.labelLarge.copy(fontSize = 21.sp),
        )
    }
    // Forcing LocalDarkTheme to false and the content colour to black keeps components that read
    // these values in light mode, whatever the system theme.
    CompositionLocalProvider(
        LocalDarkTheme provides false,
        LocalContentColor provides Color.Black,
    ) {
        MaterialTheme(colorScheme = HighContrastColors, typography = typography, content = content)
    }
}

@Composable
private fun KeepScreenOnWithDarkIcons() {
    // Keyed on the view, so the flags are set once and undone when this screen leaves composition.
    val view = LocalView.current
    DisposableEffect(view) {
        // Sets keepScreenOn on the view so the screen stays lit while the card is displayed.
        view.keepScreenOn = true
        val activity = findActivity(view.context)
        val controller = activity?.window?.let { WindowCompat.getInsetsController(it, view) }
        // The current icon appearance is saved before being changed so onDispose can restore it.
        // When no activity is found, controller is null and every call on it is skipped.
        val previousStatusIcons = controller?.isAppearanceLightStatusBars
        val previousNavIcons = controller?.isAppearanceLightNavigationBars
        // Setting these to true asks for dark icons on the bars, which keeps them visible against
        // the white screen.
        controller?.isAppearanceLightStatusBars = true
        controller?.isAppearanceLightNavigationBars = true
        onDispose {
            // Restore the screen-on flag and the bar icon appearance that was active before
            view.keepScreenOn = false
            controller?.isAppearanceLightStatusBars = previousStatusIcons ?: false
            controller?.isAppearanceLightNavigationBars = previousNavIcons ?: false
        }
    }
}

/**
 * Walks down the ContextWrapper chain until it finds an Activity. For example, a theme wrapper
 * around an activity is unwrapped once. If a context is neither an Activity nor a wrapper, it
 * returns null.
 */
private fun findActivity(context: Context): Activity? {
    var current = context
    while (current !is Activity) {
        current = (current as? ContextWrapper)?.baseContext ?: return null
    }
    return current
}

/** EN-TÊTE : retour, badge cœur animé d'un battement continu, titre et bouton d'édition. */
@Composable
private fun Header(onBack: () -> Unit, onEdit: () -> Unit) {
    // Pulsation de cœur continue (paire lub-dub puis pause) appliquée au badge.
    val pulse = rememberInfiniteTransition(label = "sos-heart")
    // Runs from 1f to 1f, so only the keyframes move it. Each 1200 ms cycle rises to 1.15 at 120
    // ms, returns to 1 at 260, rises to 1.10 at 380 and returns to 1 at 560. It then holds at 1
    // for 640 ms before restarting.
    val beat by pulse.animateFloat(
        1f,
        1f,
        animationSpec = infiniteRepeatable(
            keyframes {
                durationMillis = 1200
                1.15f at 120
                1f at 260      // lub
                1.10f at 380
                1f at 560      // dub, puis pause
            },
        ),
        label = "sos-beat",
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour") }
        // Scaling inside graphicsLayer affects drawing only. The layout size stays 40 dp, so the
        // row does not shift as the badge beats.
        HeartPulseBadge(size = 40.dp, modifier = Modifier.graphicsLayer {
            scaleX = beat
            scaleY = beat
        })
        Spacer(Modifier.width(10.dp))
        // The weight makes the title take the remaining width, which pushes the edit button to the
        // row's end.
        Text("Fiche d'urgence", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, contentDescription = "Modifier ma fiche") }
    }
}

/** ÉTAT VIDE : aucune donnée saisie encore — invite à remplir la fiche. */
@Composable
private fun EmptyCard(onEdit: () -> Unit) {
    DepthCard(modifier = Modifier.fillMaxWidth().staggeredEntrance(0)) {
        Text("Votre fiche est vide", style = MaterialTheme.typography.titleMedium)
        Text(
            "Remplissez-la pour que les secours aient l'essentiel : allergies, groupe sanguin, traitements, personnes à prévenir…",
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(vertical = 10.dp),
        )
        PushButton(
            text = "Remplir ma fiche",
            onClick = onEdit,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.primary,
            icon = Icons.Filled.Edit,
        )
    }
}

@Composable
private fun IdentityCard(profile: EmergencyProfile, card: EmergencyCard, today: LocalDate) {
    DepthCard(modifier = Modifier.fillMaxWidth().staggeredEntrance(1)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar and its spacer appear only when the profile has a photo file. Otherwise
            // the name starts at the left edge.
            val photo = profile.photoFile
            if (photo != null) {
                PhotoAvatar(photo, size = 96.dp)
                Spacer(Modifier.width(16.dp))
            }
            Text(
                card.fullName.ifEmpty { "Nom non renseigné" },
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(6.dp))
        val birth = profile.birthDate
        if (birth != null) {
            Text(birthLine(birth, profile.sex, today), style = MaterialTheme.typography.bodyLarge)
        }
        // Joins whichever of the sex label and the body line are non-null with " · ". Sex is
        // dropped while UNSPECIFIED, and when both are missing the line is not shown.
        val physical = listOfNotNull(
            profile.sex.takeIf { it != Sex.UNSPECIFIED }?.label,
            bodyLine(profile.heightCm, profile.weightKg),
        ).joinToString(" · ")
        if (physical.isNotEmpty()) Text(physical, style = MaterialTheme.typography.bodyLarge)
        if (profile.languages.isNotBlank()) {
            Text("Langue(s) : ${profile.languages.trim()}", style = MaterialTheme.typography.bodyLarge)
        }
        // The red pregnancy banner appears only for YES. Any other declared status is shown in
        // HistoryCard instead.
        if (profile.pregnancy == YesNo.YES) {
            Spacer(Modifier.height(10.dp))
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = AlertBackground) {
                // Details are appended after a dash only when non-blank, for example "🤰 Grossesse
                // en cours — 5 mois".
                val extra = profile.pregnancyDetails.trim().let { if (it.isEmpty()) "" else " — $it" }
                Text(
                    "🤰 Grossesse en cours$extra",
                    modifier = Modifier.padding(12.dp),
                    color = UrgentRed,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}

@Composable
private fun AllergyCard(allergies: List<EmergencyEntry>) {
    DepthCard(Modifier.fillMaxWidth()) {
        Text("⚠️ ALLERGIES", color = UrgentRed, style = MaterialTheme.typography.titleMedium)
        // The card always renders, since the allergy heading is shown even without entries. A grey
        // placeholder replaces the list in that case.
        if (allergies.isEmpty()) {
            Text(
                "Aucune allergie renseignée",
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        for (entry in allergies) {
            Text(
                allergyLine(entry),
                modifier = Modifier.padding(top = 6.dp),
                color = UrgentRed,
                // Serious allergies stand out in bold.
                fontWeight = if (entry.isSerious) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

@Composable
private fun BloodCard(label: String?) {
    DepthCard(Modifier.fillMaxWidth().staggeredEntrance(2)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🩸 Groupe sanguin", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // A known label appears in a 76 dp red badge. A null label shows the grey "Non
            // renseigné" text instead.
            if (label != null) {
                RoundBadge(UrgentRed, size = 76.dp) {
                    Text(label, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black)
                }
            } else {
                Text(
                    "Non renseigné",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}

@Composable
private fun InfoCard(
    title: String,
    lines: List<String>,
    index: Int,
    emptyText: String? = null,
    tint: Color = MaterialTheme.colorScheme.surface
) {
    // Nothing to show and no placeholder text: the card is left out.
    if (lines.isEmpty() && emptyText == null) return
    DepthCard(Modifier.fillMaxWidth().staggeredEntrance(index), tint = tint) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // With no lines, the placeholder is shown when given. With lines, each one becomes its own
        // bodyLarge text.
        if (lines.isEmpty()) {
            emptyText?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        } else {
            lines.forEach { Text(it, style = MaterialTheme.typography.bodyLarge) }
        }
    }
}

/** Une personne à appeler, qu'elle soit issue du profil ou ajoutée en libre. */
private data class Person(val name: String, val role: String, val phone: String)

/**
 * Les contacts utiles, dans un seul périmètre : ceux ajoutés en libre ET les
 * « points clés » du profil (médecin traitant, pharmacie, personne de
 * confiance). Chaque entrée montre son rôle et un bouton « Appeler » qui ouvre
 * la numérotation. Rien n'est affiché s'il n'y a aucun contact.
 */
@Composable
private fun ContactsCard(card: EmergencyCard, onCall: (String) -> Unit) {
    /** Rôle affiché : les parties non vides, nettoyées, séparées par un tiret cadratin. */
    fun role(vararg parts: String): String = parts
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString(" \u2014 ")

    /**
     * Free contacts come first, in their entry order, followed by the doctor, the pharmacy and the
     * trusted person.
     */
    val profile = card.profile
    val people = buildList {
        // Labels and details are trimmed. A contact whose label is blank is shown as "Contact".
        card.entries(EntryKind.CONTACT).forEach { entry ->
            add(Person(
                name = entry.label.trim().ifEmpty { "Contact" },
                role = entry.detail.trim(),
                phone = entry.phone.trim(),
            ))
        }
        // Either a name or a phone is enough to list the doctor. With only a phone, the name falls
        // back to "Médecin traitant", and role gives "Médecin traitant" alone or "Médecin traitant
        // — <details>" when details are non-blank.
        if (profile.doctorName.isNotBlank() || profile.doctorPhone.isNotBlank()) {
            add(Person(
                name = profile.doctorName.trim().ifEmpty { "Médecin traitant" },
                role = role("Médecin traitant", profile.doctorDetails),
                phone = profile.doctorPhone.trim(),
            ))
        }
        if (profile.pharmacyName.isNotBlank() || profile.pharmacyPhone.isNotBlank()) {
            add(Person(
                name = profile.pharmacyName.trim().ifEmpty { "Pharmacie" },
                role = role("Pharmacie habituelle", profile.pharmacyDetails),
                phone = profile.pharmacyPhone.trim(),
            ))
        }
        // The trusted person has no details field, so the role is always the fixed label.
        if (profile.trustedPersonName.isNotBlank() || profile.trustedPersonPhone.isNotBlank()) {
            add(Person(
                name = profile.trustedPersonName.trim().ifEmpty { "Personne de confiance" },
                role = "Personne de confiance",
                phone = profile.trustedPersonPhone.trim(),
            ))
        }
    }
    /**
     * With no contact of any kind the whole card is omitted.
     */
    if (people.isEmpty()) return

    DepthCard(
        modifier = Modifier.fillMaxWidth().staggeredEntrance(6),
    ) {
        ContactsCardContent(people, onCall)
    }
}

// The contacts card lists each person with their name, role and phone,
// and a call button for each dialable number.
@Composable
private fun ColumnScope.ContactsCardContent(people: List<Person>, onCall: (String) -> Unit) {
    Text("📞 Contacts", style = MaterialTheme.typography.titleMedium)
    // A divider is drawn before every person except the first, so dividers only separate rows.
    people.forEachIndexed { index, person ->
        if (index > 0) HorizontalDivider(Modifier.padding(vertical = 4.dp))
        Row(
            Modifier.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(person.name, style = MaterialTheme.typography.titleMedium)
                if (person.role.isNotEmpty()) {
                    Text(
                        person.role,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (person.phone.isNotEmpty()) {
                    Text(person.phone, style = MaterialTheme.typography.bodyLarge)
                }
            }
            // The call button appears only if something dialable remains in the number. onCall
            // still receives the raw phone, and dial reduces it again.
            if (dialable(person.phone).isNotEmpty()) {
                Spacer(Modifier.width(8.dp))
                PushButton(
                    "Appeler",
                    { onCall(person.phone) },
                    color = CallGreen,
                    icon = Icons.Filled.Call,
                    minHeight = 52.dp,
                )
            }
        }
    }
}

@Composable
private fun HistoryCard(card: EmergencyCard) {
    val profile = card.profile
    // The history groups keep this fixed order. Kinds without entries are dropped, so empty
    // subheadings never appear.
    val groups = listOf(
        "Opérations" to EntryKind.SURGERY,
        "Hospitalisations" to EntryKind.HOSPITALIZATION,
        "Implants et appareils" to EntryKind.IMPLANT,
        "Vaccins" to EntryKind.VACCINE,
    ).map { (label, kind) ->
        label to card.entries(kind).map { entryLine(it) }
    }.filter { it.second.isNotEmpty() }
    // Any declared pregnancy status, YES or otherwise, adds a line here, whereas IdentityCard
    // shows a banner only for YES.
    val pregnancy = profile.pregnancy.takeIf { it != YesNo.UNSPECIFIED }
    // Nothing to show: no history entries and no declared pregnancy status
    if (groups.isEmpty() && pregnancy == null) return

    DepthCard(modifier = Modifier.fillMaxWidth().staggeredEntrance(7)) {
        Text("🩺 Antécédents", style = MaterialTheme.typography.titleMedium)
        for ((label, lines) in groups) {
            Text(label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(top = 8.dp))
            for (line in lines) {
                Text("• $line", style = MaterialTheme.typography.bodyLarge)
            }
        }
        pregnancy?.let { status ->
            val details = profile.pregnancyDetails.trim().takeIf { it.isNotEmpty() }?.let { " — $it" } ?: ""
            Text("Grossesse en cours : ${status.label}$details",
                modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.bodyLarge)
        }
    }
}

@Composable
private fun ExportCard(busy: Boolean, onImage: () -> Unit, onShare: () -> Unit, onPrint: () -> Unit) {
    // Each action is a callback from EmergencyContent. This card itself only disables the buttons
    // while busy.
    DepthCard(modifier = Modifier.fillMaxWidth()) {
        Text("📤 Exporter ma fiche", style = MaterialTheme.typography.titleMedium)
        Text("Créés sur ce téléphone, uniquement quand vous le demandez.",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        PushButton("🖼️ Image pour l'écran verrouillé", onImage, Modifier.fillMaxWidth(),
            MaterialTheme.colorScheme.primary, enabled = !busy)
        Spacer(Modifier.height(10.dp))
        PushButton("Partager le PDF complet", onShare, Modifier.fillMaxWidth(),
            MaterialTheme.colorScheme.primary, icon = Icons.Filled.Share, enabled = !busy)
        Spacer(Modifier.height(10.dp))
        PushButton("🖨️ Imprimer le PDF", onPrint, Modifier.fillMaxWidth(),
            MaterialTheme.colorScheme.primary, enabled = !busy)
    }
}

@Composable
private fun PreviewDialog(bitmap: Bitmap, busy: Boolean, onGallery: () -> Unit, onWallpaper: () -> Unit, onDismiss: () -> Unit) {
    // The conversion runs once per bitmap instead of on every recomposition.
    val image = remember(bitmap) { bitmap.asImageBitmap() }
    // Dismissing the dialog by tapping outside or pressing back uses the same close path as the
    // "Fermer" button.
    Dialog(onDismissRequest = onDismiss) {
        PreviewDialogCard(image, bitmap, onGallery, busy, onWallpaper, onDismiss)
    }
}

// Card content of the lock-screen image preview: the image, a privacy warning and the save actions.
@Composable
private fun PreviewDialogCard(
    image: ImageBitmap,
    bitmap: Bitmap,
    onGallery: () -> Unit,
    busy: Boolean,
    onWallpaper: () -> Unit,
    onDismiss: () -> Unit,
) {
    DepthCard(Modifier.fillMaxWidth()) {
        Column(
            Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Image pour l'écran verrouillé", style = MaterialTheme.typography.titleMedium)
            Image(
                bitmap = image,
                contentDescription = "Aperçu de l'image",
                modifier = Modifier
                    .fillMaxWidth(0.55f)
                    .aspectRatio(bitmap.width.toFloat() / bitmap.height)
                    .clip(RoundedCornerShape(16.dp))
                    .align(Alignment.CenterHorizontally),
            )
            Text(
                "⚠️ Cette image sera visible par toute personne qui prend votre téléphone, " +
                    "sans le déverrouiller. Si la sauvegarde de vos photos est activée " +
                    "(Google Photos…), l'image de la galerie pourra être copiée dans le cloud.",
                style = MaterialTheme.typography.bodyMedium,
            )
            PushButton(
                "Enregistrer dans la galerie",
                onGallery,
                Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                enabled = !busy,
            )
            PushButton(
                "Mettre en fond d'écran verrouillé",
                onWallpaper,
                Modifier.fillMaxWidth(),
                color = CallGreen,
                enabled = !busy,
            )
            // Closing is never disabled, unlike the two save buttons, so the user can always leave
            // the preview.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("Fermer")
            }
        }
    }
}

/** Opens the dialer on [number], reduced to what can be dialled. */
private fun Context.dial(number: String) {
    // ACTION_DIAL only fills in the dialer and lets the user place the call. Uri.encode escapes
    // characters such as # that would otherwise break the tel: URI.
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(dialable(number)))))
}
