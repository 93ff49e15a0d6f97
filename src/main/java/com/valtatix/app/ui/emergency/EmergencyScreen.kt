package com.valtatix.app.ui.emergency

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valtatix.app.appContainer
import com.valtatix.app.data.Medication
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.emergency.EmergencyExports
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.sound.LocalSounds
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
    // Every ExportOutcome value has a branch here; adding a new value makes this when fail to
    // compile until it gets its texts.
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
    viewModel: EmergencyViewModel = viewModel(factory = EmergencyViewModel.factory),
) {
    val context = LocalContext.current
    val container = context.appContainer
    val sounds = LocalSounds.current

    // The card starts as null until the flow emits, so the content must handle a missing card.
    val card by container.emergency.card.collectAsStateWithLifecycle(initialValue = null)
    val activeMedications by container.repository.activeMedications.collectAsStateWithLifecycle(
        initialValue = emptyList(),
    )
    // Read on each recomposition, so a screen left open past midnight picks up the new date at its
    // next recomposition.
    val today = LocalDate.now()
    // Saved across configuration changes so the wallpaper confirmation dialog survives a rotation.
    var confirmWallpaper by rememberSaveable { mutableStateOf(false) }

    // Reste allumé, avec icônes sombres.
    KeepScreenOnWithDarkIcons()

    // Galerie sur Android 9 et avant (< API 29) : il faut le droit d'écrire dans le
    // stockage partagé pour pouvoir y sauver l'image.
    val storagePermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            viewModel.saveToGallery()
        } else {
            // A refusal shows a toast explaining the consequence rather than silently doing
            // nothing.
            context.toast(
                "Sans cette autorisation, l'image ne peut pas être enregistrée dans la galerie.",
            )
        }
    }

    // Ouvre le partage ou l'impression du PDF demandé, une seule fois par demande.
    val pdfRequest = viewModel.pdfRequest
    LaunchedEffect(pdfRequest) {
        // The key only triggers the effect; the current request is reread and cleared before the
        // share or print starts, so recomposition or a second run with the same request never
        // opens the chooser twice.
        val request = viewModel.pdfRequest ?: return@LaunchedEffect
        viewModel.pdfHandled()
        // printPdf and sharePdf both return whether an application took the file; false means no
        // app on the device could handle it, so the user is told instead of nothing happening.
        val started = if (request.print) {
            EmergencyExports.printPdf(context, request.file)
        } else {
            EmergencyExports.sharePdf(context, request.file)
        }
        if (!started) {
            val action = if (request.print) "l'imprimer" else "le partager"
            context.toast("Aucune application ne permet de $action sur ce téléphone.")
        }
    }

    /** Son de confirmation, puis ouverture du numéroteur. */
    fun call(number: String) {
        // The tap sound plays before the dialer opens, because opening it may move the app to the
        // background.
        sounds.play(Sound.TAP)
        context.dial(number)
    }

    fun edit() {
        sounds.play(Sound.TAP)
        onEdit()
    }

    fun saveToGallery() {
        sounds.play(Sound.TAP)
        // Android 9 et avant seulement : autorisation préalable.
        val needsStoragePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) != PackageManager.PERMISSION_GRANTED
        // When the permission is missing, the save is deferred to the launcher callback, which
        // calls viewModel.saveToGallery only if the user grants it.
        if (needsStoragePermission) {
            storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            viewModel.saveToGallery()
        }
    }

    // Palette contraste renforcé appliquée à tout l'écran d'urgence seulement.
    HighContrast {
        // The state is rebuilt inside HighContrast on each recomposition, so it always carries the
        // latest card, medications and confirmation flag.
        val state = EmergencyScreenState(
            card = card,
            activeMedications = activeMedications,
            today = today,
            confirmWallpaper = confirmWallpaper,
            onConfirmWallpaperChange = { confirmWallpaper = it },
            onSaveToGallery = { saveToGallery() },
            onPrintPdf = viewModel::requestPrint,
            onSharePdf = viewModel::requestShare,
            onCallEmergency = { call(EmergencySetupQuestions.EMERGENCY_NUMBER) },
            onCallCenter = { call(EmergencySetupQuestions.CENTER_NUMBER) },
            onEdit = { edit() },
            onBack = onBack,
            onCallContact = ::call,
        )
        EmergencyScreenContent(contentPadding, state)
    }
}

/** Groupe tout ce dont [EmergencyScreenContent] a besoin : l'état et les actions. */
internal class EmergencyScreenState(
    val card: EmergencyCard?,
    val activeMedications: List<Medication>,
    val today: LocalDate,
    val confirmWallpaper: Boolean,
    val onConfirmWallpaperChange: (Boolean) -> Unit,
    val onSaveToGallery: () -> Unit,
    val onPrintPdf: () -> Unit,
    val onSharePdf: () -> Unit,
    val onCallEmergency: () -> Unit,
    val onCallCenter: () -> Unit,
    val onEdit: () -> Unit,
    val onBack: () -> Unit,
    val onCallContact: (String) -> Unit,
)
