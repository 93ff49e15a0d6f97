/*
 * Holds the two arrow icons for stepping between months as shared composable lambdas, so every use
 * reuses the same instances instead of building new ones.
 */
package com.valtatix.app.ui.history

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsHistoryScreen {

  @JvmField
  val previousMonthIcon: @Composable() (() -> Unit) = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription =
        "Mois précédent")}

  @JvmField
  val nextMonthIcon: @Composable() (() -> Unit) = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription =
        "Mois suivant")}
}
