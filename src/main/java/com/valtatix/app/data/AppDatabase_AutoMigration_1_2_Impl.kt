/*
 * Upgrades a version 1 database to version 2 by adding a nullable takenAt column to dose_logs and
 * creating the emergency_profile and emergency_entries tables. The three statements touch separate
 * tables, so their order does not matter.
 */
package com.valtatix.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class AppDatabase_AutoMigration_1_2_Impl : Migration {
  public constructor() : super(1, 2)

  override fun migrate(connection: SQLiteConnection) {
    // Existing dose rows receive null in takenAt.
    connection.execSQL("ALTER TABLE `dose_logs` ADD COLUMN `takenAt` INTEGER DEFAULT NULL")
    // photoFile, birthDate, heightCm, weightKg and updatedAt are the only nullable columns; every
    // other column requires a value.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `emergency_profile` (`id` INTEGER NOT NULL, `photoFile` TEXT, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `birthDate` INTEGER, `sex` TEXT NOT NULL, `heightCm` INTEGER, `weightKg` REAL, `languages` TEXT NOT NULL, `bloodGroup` TEXT NOT NULL, `rhesus` TEXT NOT NULL, `otherTreatments` TEXT NOT NULL, `pregnancy` TEXT NOT NULL, `pregnancyDetails` TEXT NOT NULL, `doctorName` TEXT NOT NULL, `doctorPhone` TEXT NOT NULL, `doctorDetails` TEXT NOT NULL, `pharmacyName` TEXT NOT NULL, `pharmacyPhone` TEXT NOT NULL, `pharmacyDetails` TEXT NOT NULL, `insuranceName` TEXT NOT NULL, `insuranceNumber` TEXT NOT NULL, `organDonation` TEXT NOT NULL, `advanceDirectives` TEXT NOT NULL, `trustedPersonName` TEXT NOT NULL, `trustedPersonPhone` TEXT NOT NULL, `notesForResponders` TEXT NOT NULL, `updatedAt` INTEGER, PRIMARY KEY(`id`))")
    // In entries, only allergyType and severity accept null, and ids are generated by
    // AUTOINCREMENT.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `emergency_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kind` TEXT NOT NULL, `position` INTEGER NOT NULL, `label` TEXT NOT NULL, `detail` TEXT NOT NULL, `date` TEXT NOT NULL, `phone` TEXT NOT NULL, `allergyType` TEXT, `severity` TEXT)")
  }
}
