/*
 * Defines the Room row for one medication, with its dose schedule by times and weekdays, an
 * optional end date and stock count, and an archived flag.
 */
package com.valtatix.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

/**
 * The default id of 0 lets Room assign a key on insert.
 */
@Entity(tableName = "medications")
data class Medication(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val dose: String,
    val colorIndex: Int,
    val icon: String,
    val times: List<LocalTime>,
    val days: Set<DayOfWeek>,
    val startDate: LocalDate,
    val endDate: LocalDate?,
    val notes: String = "",
    val stock: Int? = null,
    val unitsPerDose: Int = 1,
    val lowStockThreshold: Int = 5,
    val archived: Boolean = false
)
