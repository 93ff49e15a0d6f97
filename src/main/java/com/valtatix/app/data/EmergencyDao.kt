/*
 * Room access to one emergency profile row and its entries; reads are Flows that re-emit when the
 * tables change, and writes are suspend calls.
 */
package com.valtatix.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface EmergencyDao {
    @Query("SELECT * FROM emergency_profile WHERE id = 0")
    fun observeProfile(): Flow<EmergencyProfile?>

    /**
     * Sorted by kind, then by position within each kind.
     */
    @Query("SELECT * FROM emergency_entries ORDER BY kind, position")
    fun observeEntries(): Flow<List<EmergencyEntry>>

    @Upsert
    suspend fun upsertProfile(profile: EmergencyProfile)

    @Insert
    suspend fun insertEntries(entries: List<EmergencyEntry>)

    @Query("DELETE FROM emergency_entries")
    suspend fun deleteEntries()
}
