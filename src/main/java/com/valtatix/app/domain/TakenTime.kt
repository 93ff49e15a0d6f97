package com.valtatix.app.domain

import com.valtatix.app.data.DoseLog
import com.valtatix.app.data.DoseStatus
import java.time.Instant

/**
 * Horodatage de prise à enregistrer, ou null pour l'effacer.
 * Conserve l'heure déjà enregistrée si la dose était déjà prise,
 * et utilise [now] lors d'une première transition vers Prise.
 */
fun takenAtAfter(previous: DoseLog?, newStatus: DoseStatus?, now: Instant): Instant? =
    if (newStatus == DoseStatus.TAKEN) {
        // Re-saving an already taken dose keeps its first timestamp instead of moving it to now.
        if (previous?.status == DoseStatus.TAKEN) previous.takenAt else now
    } else {
        // Any other status, including null, clears the timestamp.
        null
    }
