/*
 * Hosts the Compose UI. The activity waits for the settings flow's first value, then applies the
 * theme, the system bar style and the shared sound player, and passes the settings down to the
 * navigation. The navigation builds a Scaffold with a bottom bar for the tabs and a NavHost that
 * maps each route to a screen. Switching tabs pops back to the start destination, saving and
 * restoring each tab's state. Secondary screens are pushed on top and leave through popBackStack.
 * Every new settings value recomposes the tree, so screens always receive current values.
 */
package com.valtatix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.dropUnlessResumed
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.valtatix.app.data.Settings
import com.valtatix.app.ui.about.AboutScreen
import com.valtatix.app.ui.about.WhatsNewDialog
import com.valtatix.app.ui.edit.EditMedicationScreen
import com.valtatix.app.ui.emergency.EmergencyEditScreen
import com.valtatix.app.ui.emergency.EmergencyScreen
import com.valtatix.app.ui.history.HistoryScreen
import com.valtatix.app.ui.legal.LegalDoc
import com.valtatix.app.ui.legal.LegalScreen
import com.valtatix.app.ui.medications.MedicationsScreen
import com.valtatix.app.ui.settings.DataScreen
import com.valtatix.app.ui.settings.GeneralSettingsScreen
import com.valtatix.app.ui.settings.ReminderSettingsScreen
import com.valtatix.app.ui.settings.SettingsPage
import com.valtatix.app.ui.settings.SettingsScreen
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.theme.ValtaTixTheme
import com.valtatix.app.ui.theme.isDark
import com.valtatix.app.ui.today.TodayScreen
import kotlinx.coroutines.launch

/**
 * Activité hébergeant l'interface Compose et la navigation.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This first call uses the default styles, so edge-to-edge layout is on before settings
        // load. The effect below reapplies it with theme-aware styles.
        enableEdgeToEdge()

        val container = appContainer

        setContent {
            // The null initial value is what lets the check below keep the UI empty until the
            // first emission. Collection pauses while the lifecycle is below STARTED.
            val settings by container.settings.settings.collectAsStateWithLifecycle(initialValue = null)
            // The value is copied into a plain local because a delegated property cannot be smart
            // cast to non-null.
            val configured = settings
            // Rien n'est affiché tant que les réglages ne sont pas chargés.
            if (configured != null) {
                val dark = configured.themeMode.isDark()

                // Synchronise les barres système avec le thème.
                DisposableEffect(dark) {
                    // Both scrims are transparent. The lambda replaces the system's dark-mode
                    // detection with the app's own theme choice, so the bar icons follow the app
                    // theme even when it differs from the system setting.
                    val style = SystemBarStyle.auto(
                        android.graphics.Color.TRANSPARENT,
                        android.graphics.Color.TRANSPARENT,
                    ) { dark }
                    // The effect is keyed on dark, so it runs again only when the theme flips.
                    // onDispose is empty because nothing needs undoing.
                    enableEdgeToEdge(statusBarStyle = style, navigationBarStyle = style)
                    onDispose {}
                }

                ValtaTixTheme(dark = dark, effects3d = configured.effects3d) {
                    // The single SoundPlayer from the container reaches every screen through
                    // LocalSounds. ValtaTixNavigation reads it from there.
                    CompositionLocalProvider(LocalSounds provides container.sounds) {
                        ValtaTixNavigation(settings = configured)
                    }
                }
            }
        }
    }
}

// Routes outside the bottom bar.
private const val EDIT_ROUTE = "edit/{id}"
private const val ABOUT_ROUTE = "about"
private const val EMERGENCY_ROUTE = "emergency"
private const val EMERGENCY_EDIT_ROUTE = "emergency/edit"
private const val LEGAL_ARG = "doc"
/**
 * The placeholder is filled with a LegalDoc enum name, as DataScreen's callback does.
 */
private const val LEGAL_ROUTE = "legal/{$LEGAL_ARG}"

/**
 * Add buttons call this without an id and so navigate to "edit/0". The medication list passes the
 * tapped id.
 */
private fun NavHostController.openEditor(id: Long = 0) = navigate("edit/$id")

/** Navigates to [route] without stacking a second copy when it is already on top. */
private fun NavHostController.open(route: String) {
    // This is used for secondary screens. Tabs use their own navigate block with popUpTo.
    navigate(route) { launchSingleTop = true }
}

@Composable
private fun ValtaTixNavigation(settings: Settings) {
    val navController = rememberNavController()
    // The route stays null until the first back stack entry is published. The bottom bar treats
    // that case as a tab route.
    val backStack = navController.currentBackStackEntryAsState()
    // This is the route pattern, not the filled path. On the editor it reads "edit/{id}", which
    // matches no tab, so the bar hides.
    val route = backStack.value?.destination?.route
    val sounds = LocalSounds.current
    // The repository comes from the app container and is used only to record the version seen in
    // the dialog.
    val settingsRepository = LocalContext.current.appContainer.settings
    val scope = rememberCoroutineScope()

    // After an upgrade, show the one-time "What's new" dialog; dismissing records the
    // version so it doesn't show again.
    if (settings.lastSeenVersion < BuildConfig.VERSION_CODE) {
        // The dialog shows while the stored version is lower. For example, with a stored 3 and a
        // current VERSION_CODE of 5 it shows. Dismissing stores 5, the settings flow emits, the
        // composable recomposes, and the condition becomes false.
        WhatsNewDialog {
            scope.launch { settingsRepository.setLastSeenVersion(BuildConfig.VERSION_CODE) }
        }
    }

    // One background color behind the bar and every screen.
    val windowColor = MaterialTheme.colorScheme.background
    Scaffold(
        bottomBar = {
            // Shown on top-level destinations (bottom-bar routes), and while no route is known yet.
            if (route == null || Tab.entries.any { it.route == route }) {
                // The bar appears only on the tab routes. Pushed screens such as "about" or
                // "emergency" hide it.
                NavigationBar {
                    Tab.entries.forEach { tab ->
                        val selected = route == tab.route
                        // The selected tab's icon grows with a springy bounce.
                        val iconScale by animateFloatAsState(
                            targetValue = if (selected) 1.2f else 1f,
                            animationSpec = spring(dampingRatio = 0.35f, stiffness = 500f),
                            label = "tab-icon",
                        )
                        // The tap sound plays only when switching to another tab. Tapping the
                        // current tab still navigates, but launchSingleTop prevents a duplicate
                        // entry.
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                if (route != tab.route) sounds.play(Sound.TAP)
                                navController.navigate(tab.route) {
                                    // Everything above Today is popped with its state saved. Back
                                    // from any tab therefore returns to Today, and restoreState
                                    // brings back what a tab held before it was left.
                                    popUpTo(navController.graph.findStartDestination().id) {
                                        saveState = true
                                    }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = null, modifier = Modifier.scale(iconScale)) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
        containerColor = windowColor,
    ) { padding ->
        val start = Tab.TODAY.route
        // Forward navigation fades in with a slight slide from the right; back navigation
        // fades out with a slight slide to the right.
        NavHost(
            navController = navController,
            startDestination = start,
            enterTransition = { fadeIn() + slideInHorizontally { it / 8 } },
            exitTransition = { fadeOut() },
            popEnterTransition = { fadeIn() },
            popExitTransition = { fadeOut() + slideOutHorizontally { it / 8 } },
        ) {
            // Today is the start destination. It opens the editor for a new entry and the
            // emergency card.
            composable(Tab.TODAY.route) {
                TodayScreen(
                    padding,
                    onAddMedication = { navController.openEditor() },
                    onOpenEmergency = { navController.open(EMERGENCY_ROUTE) },
                )
            }
            // confirmDelete is read from the settings passed in, so a change made in General
            // settings applies on the next recomposition.
            composable(Tab.MEDICATIONS.route) {
                MedicationsScreen(
                    padding,
                    confirmDelete = settings.confirmDelete,
                    onAdd = { navController.openEditor() },
                    onEdit = { id -> navController.openEditor(id) },
                )
            }
            composable(Tab.HISTORY.route) {
                HistoryScreen(padding)
            }
            composable(Tab.SETTINGS.route) {
                SettingsScreen(padding) { page -> navController.open(page.route) }
            }
            composable(SettingsPage.GENERAL.route) {
                // dropUnlessResumed ignores a back tap unless this entry is RESUMED, for example
                // during its exit transition. That keeps a double tap from popping two screens.
                GeneralSettingsScreen(
                    padding,
                    settings,
                    onBack = dropUnlessResumed { navController.popBackStack() },
                )
            }
            composable(SettingsPage.REMINDERS.route) {
                ReminderSettingsScreen(
                    padding,
                    settings,
                    onBack = dropUnlessResumed { navController.popBackStack() },
                )
            }
            composable(SettingsPage.DATA.route) {
                // The legal route is built from the enum name, which the legal destination matches
                // back.
                DataScreen(
                    padding,
                    onOpenLegal = { doc -> navController.open("legal/${doc.name}") },
                    onBack = dropUnlessResumed { navController.popBackStack() },
                )
            }
            composable(
                ABOUT_ROUTE,
            ) {
                AboutScreen(padding, onBack = dropUnlessResumed { navController.popBackStack() })
            }
            // The doc argument is a plain string, so any name reaches this destination.
            composable(
                LEGAL_ROUTE,
                arguments = listOf(navArgument(LEGAL_ARG) { type = NavType.StringType }),
            ) { entry ->
                val doc = LegalDoc.entries
                    .firstOrNull { it.name == entry.arguments?.getString(LEGAL_ARG) }
                    ?: LegalDoc.TERMS
                // The doc was matched by enum name above. A missing or unknown name, such as
                // "legal/XYZ", falls back to TERMS.
                LegalScreen(padding, doc, onBack = dropUnlessResumed { navController.popBackStack() })
            }
            // The id is declared as LongType, so the numeric segment built by openEditor is parsed
            // as a Long.
            composable(
                EDIT_ROUTE,
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { EditMedicationScreen(padding, onDone = dropUnlessResumed { navController.popBackStack() }) }
            // Emergency card, opened from the Today screen.
            composable(EMERGENCY_ROUTE) {
                // The edit screen is opened with open, so repeated taps don't stack two editors.
                EmergencyScreen(
                    padding,
                    onEdit = { navController.open(EMERGENCY_EDIT_ROUTE) },
                    onBack = dropUnlessResumed { navController.popBackStack() },
                )
            }
            composable(EMERGENCY_EDIT_ROUTE) {
                // Finishing the edit pops back to the emergency card beneath it.
                EmergencyEditScreen(padding, onDone = dropUnlessResumed { navController.popBackStack() })
            }
        }
    }
}
