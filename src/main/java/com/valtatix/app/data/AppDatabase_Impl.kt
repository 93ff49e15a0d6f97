package com.valtatix.app.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AppDatabase_Impl : AppDatabase() {
  private val _medicationDao: Lazy<MedicationDao> = lazy {
    MedicationDao_Impl(this)
  }

  private val _doseLogDao: Lazy<DoseLogDao> = lazy {
    DoseLogDao_Impl(this)
  }

  private val _emergencyDao: Lazy<EmergencyDao> = lazy {
    EmergencyDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "49dfd0a6beba1407457ffea1c809e25d", "8782b3d5e0a62bf69093cbc1f5402ec0") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `medications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `dose` TEXT NOT NULL, `colorIndex` INTEGER NOT NULL, `icon` TEXT NOT NULL, `times` TEXT NOT NULL, `days` INTEGER NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER, `notes` TEXT NOT NULL, `stock` INTEGER, `unitsPerDose` INTEGER NOT NULL, `lowStockThreshold` INTEGER NOT NULL, `archived` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dose_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medicationId` INTEGER NOT NULL, `date` INTEGER NOT NULL, `time` INTEGER NOT NULL, `status` TEXT NOT NULL, `takenAt` INTEGER, FOREIGN KEY(`medicationId`) REFERENCES `medications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_dose_logs_medicationId_date_time` ON `dose_logs` (`medicationId`, `date`, `time`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_dose_logs_date` ON `dose_logs` (`date`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `emergency_profile` (`id` INTEGER NOT NULL, `photoFile` TEXT, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `birthDate` INTEGER, `sex` TEXT NOT NULL, `heightCm` INTEGER, `weightKg` REAL, `languages` TEXT NOT NULL, `bloodGroup` TEXT NOT NULL, `rhesus` TEXT NOT NULL, `otherTreatments` TEXT NOT NULL, `pregnancy` TEXT NOT NULL, `pregnancyDetails` TEXT NOT NULL, `doctorName` TEXT NOT NULL, `doctorPhone` TEXT NOT NULL, `doctorDetails` TEXT NOT NULL, `pharmacyName` TEXT NOT NULL, `pharmacyPhone` TEXT NOT NULL, `pharmacyDetails` TEXT NOT NULL, `insuranceName` TEXT NOT NULL, `insuranceNumber` TEXT NOT NULL, `organDonation` TEXT NOT NULL, `advanceDirectives` TEXT NOT NULL, `trustedPersonName` TEXT NOT NULL, `trustedPersonPhone` TEXT NOT NULL, `notesForResponders` TEXT NOT NULL, `updatedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `emergency_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kind` TEXT NOT NULL, `position` INTEGER NOT NULL, `label` TEXT NOT NULL, `detail` TEXT NOT NULL, `date` TEXT NOT NULL, `phone` TEXT NOT NULL, `allergyType` TEXT, `severity` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49dfd0a6beba1407457ffea1c809e25d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `medications`")
        connection.execSQL("DROP TABLE IF EXISTS `dose_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `emergency_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `emergency_entries`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsMedications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMedications.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("dose", TableInfo.Column("dose", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("colorIndex", TableInfo.Column("colorIndex", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("icon", TableInfo.Column("icon", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("times", TableInfo.Column("times", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("days", TableInfo.Column("days", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("startDate", TableInfo.Column("startDate", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("endDate", TableInfo.Column("endDate", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("stock", TableInfo.Column("stock", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("unitsPerDose", TableInfo.Column("unitsPerDose", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("lowStockThreshold", TableInfo.Column("lowStockThreshold", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMedications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMedications: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMedications: TableInfo =
            TableInfo("medications", _columnsMedications, _foreignKeysMedications,
            _indicesMedications)
        val _existingMedications: TableInfo = read(connection, "medications")
        if (!_infoMedications.equals(_existingMedications)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |medications(com.valtatix.app.data.Medication).
              | Expected:
              |""".trimMargin() + _infoMedications + """
              |
              | Found:
              |""".trimMargin() + _existingMedications)
        }
        val _columnsDoseLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDoseLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseLogs.put("medicationId", TableInfo.Column("medicationId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseLogs.put("date", TableInfo.Column("date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseLogs.put("time", TableInfo.Column("time", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseLogs.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseLogs.put("takenAt", TableInfo.Column("takenAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDoseLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDoseLogs.add(TableInfo.ForeignKey("medications", "CASCADE", "NO ACTION",
            listOf("medicationId"), listOf("id")))
        val _indicesDoseLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDoseLogs.add(TableInfo.Index("index_dose_logs_medicationId_date_time", true,
            listOf("medicationId", "date", "time"), listOf("ASC", "ASC", "ASC")))
        _indicesDoseLogs.add(TableInfo.Index("index_dose_logs_date", false, listOf("date"),
            listOf("ASC")))
        val _infoDoseLogs: TableInfo = TableInfo("dose_logs", _columnsDoseLogs, _foreignKeysDoseLogs,
            _indicesDoseLogs)
        val _existingDoseLogs: TableInfo = read(connection, "dose_logs")
        if (!_infoDoseLogs.equals(_existingDoseLogs)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |dose_logs(com.valtatix.app.data.DoseLog).
              | Expected:
              |""".trimMargin() + _infoDoseLogs + """
              |
              | Found:
              |""".trimMargin() + _existingDoseLogs)
        }
        val _columnsEmergencyProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEmergencyProfile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("photoFile", TableInfo.Column("photoFile", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("firstName", TableInfo.Column("firstName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("lastName", TableInfo.Column("lastName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("birthDate", TableInfo.Column("birthDate", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("sex", TableInfo.Column("sex", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("heightCm", TableInfo.Column("heightCm", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("weightKg", TableInfo.Column("weightKg", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("languages", TableInfo.Column("languages", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("bloodGroup", TableInfo.Column("bloodGroup", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("rhesus", TableInfo.Column("rhesus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("otherTreatments", TableInfo.Column("otherTreatments", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("pregnancy", TableInfo.Column("pregnancy", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("pregnancyDetails", TableInfo.Column("pregnancyDetails", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("doctorName", TableInfo.Column("doctorName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("doctorPhone", TableInfo.Column("doctorPhone", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("doctorDetails", TableInfo.Column("doctorDetails", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("pharmacyName", TableInfo.Column("pharmacyName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("pharmacyPhone", TableInfo.Column("pharmacyPhone", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("pharmacyDetails", TableInfo.Column("pharmacyDetails", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("insuranceName", TableInfo.Column("insuranceName", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("insuranceNumber", TableInfo.Column("insuranceNumber", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("organDonation", TableInfo.Column("organDonation", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("advanceDirectives", TableInfo.Column("advanceDirectives", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("trustedPersonName", TableInfo.Column("trustedPersonName",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("trustedPersonPhone", TableInfo.Column("trustedPersonPhone",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("notesForResponders", TableInfo.Column("notesForResponders",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyProfile.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEmergencyProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEmergencyProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEmergencyProfile: TableInfo = TableInfo("emergency_profile",
            _columnsEmergencyProfile, _foreignKeysEmergencyProfile, _indicesEmergencyProfile)
        val _existingEmergencyProfile: TableInfo = read(connection, "emergency_profile")
        if (!_infoEmergencyProfile.equals(_existingEmergencyProfile)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |emergency_profile(com.valtatix.app.data.EmergencyProfile).
              | Expected:
              |""".trimMargin() + _infoEmergencyProfile + """
              |
              | Found:
              |""".trimMargin() + _existingEmergencyProfile)
        }
        val _columnsEmergencyEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEmergencyEntries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyEntries.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyEntries.put("position", TableInfo.Column("position", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyEntries.put("label", TableInfo.Column("label", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyEntries.put("detail", TableInfo.Column("detail", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyEntries.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyEntries.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyEntries.put("allergyType", TableInfo.Column("allergyType", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyEntries.put("severity", TableInfo.Column("severity", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEmergencyEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEmergencyEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEmergencyEntries: TableInfo = TableInfo("emergency_entries",
            _columnsEmergencyEntries, _foreignKeysEmergencyEntries, _indicesEmergencyEntries)
        val _existingEmergencyEntries: TableInfo = read(connection, "emergency_entries")
        if (!_infoEmergencyEntries.equals(_existingEmergencyEntries)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |emergency_entries(com.valtatix.app.data.EmergencyEntry).
              | Expected:
              |""".trimMargin() + _infoEmergencyEntries + """
              |
              | Found:
              |""".trimMargin() + _existingEmergencyEntries)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "medications", "dose_logs",
        "emergency_profile", "emergency_entries")
  }

  public override fun clearAllTables() {
    super.performClear(true, "medications", "dose_logs", "emergency_profile", "emergency_entries")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(MedicationDao::class, MedicationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DoseLogDao::class, DoseLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EmergencyDao::class, EmergencyDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl())
    return _autoMigrations
  }

  public override fun medicationDao(): MedicationDao = _medicationDao.value

  public override fun doseLogDao(): DoseLogDao = _doseLogDao.value

  public override fun emergencyDao(): EmergencyDao = _emergencyDao.value
}
