package com.valtatix.app.ui.emergency

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Undoes the screen-on and bar appearance changes when the effect leaves composition.
 */
class KeepScreenOnDisposable(
    private val view: View,
    private val controller: WindowInsetsControllerCompat?,
    private val lightStatus: Boolean?,
    private val lightNavigation: Boolean?,
) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
        // Bar appearance is restored only when the controller and both saved flags exist;
        // otherwise the bars keep whatever appearance they currently have.
        if (controller != null && lightStatus != null && lightNavigation != null) {
            controller.isAppearanceLightStatusBars = lightStatus
            controller.isAppearanceLightNavigationBars = lightNavigation
        }
    }
}
