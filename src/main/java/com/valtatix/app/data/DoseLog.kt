package com.valtatix.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime

/**
 * The unique index allows at most one log per medication, date and time slot, so a replace insert
 * overwrites the earlier status for that slot.
 */
@Entity(
    tableName = "dose_logs",
    indices = [Index(value = ["medicationId", "date", "time"], unique = true)]
)
data class DoseLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val medicationId: Long,
    val date: LocalDate,
    val time: LocalTime,
    val status: DoseStatus,
    val takenAt: Instant? = null
)
