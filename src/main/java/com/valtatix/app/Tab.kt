/*
 * Defines the bottom-bar tabs, each with a route, a label and an icon. The navigation draws items
 * in entry order, shows the bar only on these routes, and uses TODAY as its start destination.
 */
package com.valtatix.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Onglets de navigation.
 */
enum class Tab(val route: String, val label: String, val icon: ImageVector) {
    TODAY("today", "Aujourd'hui", Icons.Filled.Home),
    MEDICATIONS("medications", "Médicaments", Icons.AutoMirrored.Filled.List),
    HISTORY("history", "Historique", Icons.Filled.DateRange),
    SETTINGS("settings", "Réglages", Icons.Filled.Settings),
}
