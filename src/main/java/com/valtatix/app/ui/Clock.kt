package com.valtatix.app.ui

import java.time.LocalDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Émet l'heure courante à chaque changement de minute. */
fun minuteTicker(): Flow<LocalDateTime> = flow {
    var now = LocalDateTime.now()
    emit(now)
    while (true) {
        // On s'aligne sur la prochaine minute pour ne pas dériver.
        val msToNextMinute = 60_000L - (now.second * 1000L + now.nano / 1_000_000)
        // At 08:17:42.500 this waits 17 500 ms. Since now is re-read after each wait, a late
        // wake-up shortens the next wait instead of adding to it.
        delay(msToNextMinute)
        now = LocalDateTime.now()
        emit(now)
    }
}
