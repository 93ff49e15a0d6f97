package com.valtatix.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.Flow

@Dao
interface DoseLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplace(log: DoseLog)

    /**
     * BETWEEN includes both ends. Dates are compared as epoch days, so numeric order is calendar
     * order.
     */
    @Query("SELECT * FROM dose_logs WHERE date BETWEEN :from AND :to")
    fun observeBetween(from: LocalDate, to: LocalDate): Flow<List<DoseLog>>

    /**
     * The unique index means this matches at most one row.
     */
    @Query("SELECT * FROM dose_logs WHERE medicationId = :medicationId AND date = :date AND time = :time")
    suspend fun find(medicationId: Long, date: LocalDate, time: LocalTime): DoseLog?

    @Query("DELETE FROM dose_logs WHERE medicationId = :medicationId AND date = :date AND time = :time")
    suspend fun delete(medicationId: Long, date: LocalDate, time: LocalTime)
}
