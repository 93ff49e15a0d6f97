/*
 * Room database over medications, dose logs and the emergency profile and entries, at schema
 * version 3, with one DAO per area; create opens the file valtatix.db.
 */
package com.valtatix.app.data

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Auto migrations are derived from exported schemas, so exportSchema must stay true; a version 1
 * file runs 1 to 2, then 2 to 3.
 */
@Database(
    entities = [
        Medication::class, DoseLog::class,
        EmergencyProfile::class, EmergencyEntry::class,
    ],
    version = 3,
    autoMigrations = [
        // Fiche de secours, table emergency_entries et champ takenAt de dose_logs.
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3),
    ],
    exportSchema = true,
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun medicationDao(): MedicationDao
    abstract fun doseLogDao(): DoseLogDao
    abstract fun emergencyDao(): EmergencyDao

    companion object {
        fun create(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "valtatix.db").build()
    }
}
