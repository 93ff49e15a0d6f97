package com.valtatix.app.domain

import com.valtatix.app.data.DoseStatus
import com.valtatix.app.data.Medication

/** Le stock d'un médicament est-il passé sous le seuil d'alerte ? (false si stock non suivi) */
fun Medication.isLowStock(): Boolean = stock != null && stock <= lowStockThreshold

/**
 * Stock après un changement de statut de dose, ou null si le stock n'est pas suivi.
 * Le passage à « Prise » décrémente de [unitsPerDose] (sans descendre sous 0), et
 * l'annulation d'une prise restitue la même quantité.
 */
fun Medication.stockAfter(oldStatus: DoseStatus?, newStatus: DoseStatus?): Int? {
    val current = stock ?: return null
    return when {
        // Only a real transition into Taken consumes stock, so re-saving Taken twice does not
        // decrement twice.
        newStatus == DoseStatus.TAKEN && oldStatus != DoseStatus.TAKEN ->
            (current - unitsPerDose).coerceAtLeast(0)
        // Restoring adds the full dose even when the earlier decrement was clamped at 0.
        oldStatus == DoseStatus.TAKEN && newStatus != DoseStatus.TAKEN ->
            current + unitsPerDose
        else -> current
    }
}
