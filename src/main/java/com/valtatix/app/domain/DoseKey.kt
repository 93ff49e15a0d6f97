package com.valtatix.app.domain

import java.time.LocalDate
import java.time.LocalTime

/**
 * Identity of one scheduled dose for status lookup: the medication
 * plus the scheduled date and time.
 */
data class DoseKey(val medicationId: Long, val date: LocalDate, val time: LocalTime)
