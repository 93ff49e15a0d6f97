/*
 * Holds one day's screen state: its doses with their states, low-stock medications, loading flags
 * and a derived count of taken doses.
 */
package com.valtatix.app.ui.today

import com.valtatix.app.data.Medication
import com.valtatix.app.domain.DoseState
import com.valtatix.app.domain.DoseWithState
import java.time.LocalDate

data class TodayUiState(
    val date: LocalDate = LocalDate.now(),
    val doses: List<DoseWithState> = emptyList(),
    val lowStock: List<Medication> = emptyList(),
    val hasMedications: Boolean = false,
    val loading: Boolean = true
) {
    /**
     * Recounted on every read rather than stored; doses in any state other than TAKEN are not
     * counted.
     */
    val takenCount get() = doses.count { it.state == DoseState.TAKEN }
}
