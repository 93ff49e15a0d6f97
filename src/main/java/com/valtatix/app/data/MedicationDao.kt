/*
 * Declares Room access to the medications table: live Flows of active or all rows, one-shot reads,
 * and writes of whole rows or stock alone.
 */
package com.valtatix.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicationDao {
    @Query("SELECT * FROM medications WHERE archived = 0 ORDER BY id")
    fun observeActive(): Flow<List<Medication>>

    /**
     * Active rows come first, since archived false is stored as 0.
     */
    @Query("SELECT * FROM medications ORDER BY archived, id")
    fun observeAll(): Flow<List<Medication>>

    @Query("SELECT * FROM medications WHERE archived = 0 ORDER BY id")
    suspend fun getActive(): List<Medication>

    /**
     * REPLACE overwrites a row with an existing id instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(medication: Medication): Long

    @Update
    suspend fun update(medication: Medication)

    @Query("UPDATE medications SET stock = :stock WHERE id = :id")
    suspend fun updateStock(id: Long, stock: Int)

    @Query("SELECT * FROM medications WHERE id = :id")
    suspend fun getById(id: Long): Medication?
}
