/*
 * Maps the emergency profile and its list of entries between Kotlin objects and two SQLite tables
 * through a RoomDatabase. Writes go through performSuspending in write mode inside a transaction:
 * entries use a reusable insert adapter, the profile uses an upsert adapter, and a bulk delete
 * clears all entries. Reads are flows built with createFlow, which re-run their query whenever the
 * named table changes, so writes made here are pushed to observers. Enums are stored as the exact
 * text of their constant names through paired private to/from mappers. LocalDate and Instant
 * values pass through one shared Converters instance as Long.
 */
package com.valtatix.app.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.Instant
import java.time.LocalDate
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every statement below is bound by position, so the order of the column lists in the SQL strings
 * and the order of the bind calls must stay in step.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class EmergencyDao_Impl(
  __db: RoomDatabase,
) : EmergencyDao {
  /**
   * The database that every read, write and flow in this class opens its connections through.
   */
  private val __db: RoomDatabase

  /**
   * Built here with its no-argument constructor, because getRequiredConverters reports that no
   * converter instance is supplied from outside; it handles LocalDate and Instant in both
   * directions.
   */
  private val __converters: Converters = Converters()

  /**
   * Built once in init and reused by every insertEntries call.
   */
  private val __insertAdapterOfEmergencyEntry: EntityInsertAdapter<EmergencyEntry>

  /**
   * Pairs an insert with an update for EmergencyProfile so that upsertProfile can either create or
   * replace the row.
   */
  private val __upsertAdapterOfEmergencyProfile: EntityUpsertAdapter<EmergencyProfile>
  /**
   * Only sets fields; neither adapter touches the database until a write method passes it a
   * connection.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfEmergencyEntry = object : EntityInsertAdapter<EmergencyEntry>() {
      // OR ABORT makes a clash on an existing key fail the statement, and nullif(?, 0) binds NULL
      // instead of an id of 0. For example, an entry with id 0 leaves the key to SQLite, while an
      // entry with id 5 is stored as 5 and aborts if row 5 already exists.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `emergency_entries` (`id`,`kind`,`position`,`label`,`detail`,`date`,`phone`,`allergyType`,`severity`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Fills the nine placeholders in column order. The kind is written as its enum name, and the
      // optional allergy type and severity become SQL NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: EmergencyEntry) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entryKindToString(entity.kind))
        statement.bindLong(3, entity.position.toLong())
        statement.bindText(4, entity.label)
        statement.bindText(5, entity.detail)
        // The date is kept as plain text exactly as the entity holds it; no converter is applied.
        statement.bindText(6, entity.date)
        statement.bindText(7, entity.phone)
        val _tmpAllergyType: AllergyType? = entity.allergyType
        if (_tmpAllergyType == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, allergyTypeToString(_tmpAllergyType))
        }
        val _tmpSeverity: Severity? = entity.severity
        if (_tmpSeverity == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, severityToString(_tmpSeverity))
        }
      }
    }
    // When the plain INSERT fails on a key conflict, the upsert adapter runs the paired UPDATE
    // instead, so a profile with an existing id is overwritten rather than duplicated.
    this.__upsertAdapterOfEmergencyProfile = EntityUpsertAdapter<EmergencyProfile>(object :
        EntityInsertAdapter<EmergencyProfile>() {
      // Uses no OR clause, so a duplicate id raises a constraint error, which is what lets the
      // upsert adapter switch to the UPDATE.
      protected override fun createQuery(): String =
          "INSERT INTO `emergency_profile` (`id`,`photoFile`,`firstName`,`lastName`,`birthDate`,`sex`,`heightCm`,`weightKg`,`languages`,`bloodGroup`,`rhesus`,`otherTreatments`,`pregnancy`,`pregnancyDetails`,`doctorName`,`doctorPhone`,`doctorDetails`,`pharmacyName`,`pharmacyPhone`,`pharmacyDetails`,`insuranceName`,`insuranceNumber`,`organDonation`,`advanceDirectives`,`trustedPersonName`,`trustedPersonPhone`,`notesForResponders`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds all 28 columns. Nullable fields (photo, birth date, height, weight, update time)
      // become SQL NULL, and enum fields are written as their names.
      protected override fun bind(statement: SQLiteStatement, entity: EmergencyProfile) {
        // The Int id is widened to Long because SQLite integers are bound as Long.
        statement.bindLong(1, entity.id.toLong())
        val _tmpPhotoFile: String? = entity.photoFile
        if (_tmpPhotoFile == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPhotoFile)
        }
        statement.bindText(3, entity.firstName)
        statement.bindText(4, entity.lastName)
        val _tmp: LocalDate? = entity.birthDate
        // A birth date is stored as the Long from dateToLong; a missing date skips the converter
        // and stays NULL.
        val _tmp_1: Long? = if (_tmp == null) null else __converters.dateToLong(_tmp)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmp_1)
        }
        statement.bindText(6, sexToString(entity.sex))
        val _tmpHeightCm: Int? = entity.heightCm
        if (_tmpHeightCm == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpHeightCm.toLong())
        }
        // The weight is bound as a REAL through bindDouble, so fractional kilograms such as 72.5
        // are kept.
        val _tmpWeightKg: Double? = entity.weightKg
        if (_tmpWeightKg == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpWeightKg)
        }
        statement.bindText(9, entity.languages)
        // Blood group and rhesus are separate columns, so A negative is stored as "A" in one and
        // "NEGATIVE" in the other.
        statement.bindText(10, bloodGroupToString(entity.bloodGroup))
        statement.bindText(11, rhesusToString(entity.rhesus))
        statement.bindText(12, entity.otherTreatments)
        // Pregnancy and organ donation share the three-valued YesNo mapping: UNSPECIFIED, YES or
        // NO.
        statement.bindText(13, yesNoToString(entity.pregnancy))
        statement.bindText(14, entity.pregnancyDetails)
        statement.bindText(15, entity.doctorName)
        statement.bindText(16, entity.doctorPhone)
        statement.bindText(17, entity.doctorDetails)
        statement.bindText(18, entity.pharmacyName)
        statement.bindText(19, entity.pharmacyPhone)
        statement.bindText(20, entity.pharmacyDetails)
        statement.bindText(21, entity.insuranceName)
        statement.bindText(22, entity.insuranceNumber)
        statement.bindText(23, yesNoToString(entity.organDonation))
        statement.bindText(24, entity.advanceDirectives)
        statement.bindText(25, entity.trustedPersonName)
        statement.bindText(26, entity.trustedPersonPhone)
        statement.bindText(27, entity.notesForResponders)
        val _tmp_2: Instant? = entity.updatedAt
        // The update time is stored as the Long from instantToLong, or as NULL when it is unset.
        val _tmp_3: Long? = if (_tmp_2 == null) null else __converters.instantToLong(_tmp_2)
        if (_tmp_3 == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmp_3)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<EmergencyProfile>() {
      // Rewrites every column of the row selected by id, which gives 29 placeholders: 28 in the
      // SET list and one in the WHERE clause.
      protected override fun createQuery(): String =
          "UPDATE `emergency_profile` SET `id` = ?,`photoFile` = ?,`firstName` = ?,`lastName` = ?,`birthDate` = ?,`sex` = ?,`heightCm` = ?,`weightKg` = ?,`languages` = ?,`bloodGroup` = ?,`rhesus` = ?,`otherTreatments` = ?,`pregnancy` = ?,`pregnancyDetails` = ?,`doctorName` = ?,`doctorPhone` = ?,`doctorDetails` = ?,`pharmacyName` = ?,`pharmacyPhone` = ?,`pharmacyDetails` = ?,`insuranceName` = ?,`insuranceNumber` = ?,`organDonation` = ?,`advanceDirectives` = ?,`trustedPersonName` = ?,`trustedPersonPhone` = ?,`notesForResponders` = ?,`updatedAt` = ? WHERE `id` = ?"

      // Positions 1 to 28 repeat the insert binding exactly; only position 29 is added.
      protected override fun bind(statement: SQLiteStatement, entity: EmergencyProfile) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpPhotoFile: String? = entity.photoFile
        if (_tmpPhotoFile == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPhotoFile)
        }
        statement.bindText(3, entity.firstName)
        statement.bindText(4, entity.lastName)
        val _tmp: LocalDate? = entity.birthDate
        val _tmp_1: Long? = if (_tmp == null) null else __converters.dateToLong(_tmp)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmp_1)
        }
        statement.bindText(6, sexToString(entity.sex))
        val _tmpHeightCm: Int? = entity.heightCm
        if (_tmpHeightCm == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpHeightCm.toLong())
        }
        val _tmpWeightKg: Double? = entity.weightKg
        if (_tmpWeightKg == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpWeightKg)
        }
        statement.bindText(9, entity.languages)
        statement.bindText(10, bloodGroupToString(entity.bloodGroup))
        statement.bindText(11, rhesusToString(entity.rhesus))
        statement.bindText(12, entity.otherTreatments)
        statement.bindText(13, yesNoToString(entity.pregnancy))
        statement.bindText(14, entity.pregnancyDetails)
        statement.bindText(15, entity.doctorName)
        statement.bindText(16, entity.doctorPhone)
        statement.bindText(17, entity.doctorDetails)
        statement.bindText(18, entity.pharmacyName)
        statement.bindText(19, entity.pharmacyPhone)
        statement.bindText(20, entity.pharmacyDetails)
        statement.bindText(21, entity.insuranceName)
        statement.bindText(22, entity.insuranceNumber)
        statement.bindText(23, yesNoToString(entity.organDonation))
        statement.bindText(24, entity.advanceDirectives)
        statement.bindText(25, entity.trustedPersonName)
        statement.bindText(26, entity.trustedPersonPhone)
        statement.bindText(27, entity.notesForResponders)
        val _tmp_2: Instant? = entity.updatedAt
        val _tmp_3: Long? = if (_tmp_2 == null) null else __converters.instantToLong(_tmp_2)
        if (_tmp_3 == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmp_3)
        }
        // The WHERE key is the same id as position 1, so the update replaces the row's contents
        // without moving it to another key.
        statement.bindLong(29, entity.id.toLong())
      }
    })
  }

  /**
   * Inserts the whole list on one connection inside a write transaction, so an aborted row fails
   * the call rather than leaving part of the list written; an empty list writes nothing.
   */
  public override suspend fun insertEntries(entries: List<EmergencyEntry>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEmergencyEntry.insert(_connection, entries)
  }

  /**
   * Runs the insert-then-update fallback inside one write transaction and notifies observers of
   * emergency_profile.
   */
  public override suspend fun upsertProfile(profile: EmergencyProfile): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfEmergencyProfile.upsert(_connection, profile)
  }

  /**
   * Only the row with id 1 is read, so a profile stored under any other id is never emitted. The
   * flow emits null while that row is missing and runs again after each change to
   * emergency_profile.
   */
  public override fun observeProfile(): Flow<EmergencyProfile?> {
    val _sql: String = "SELECT * FROM emergency_profile WHERE id = 1"
    return createFlow(__db, false, arrayOf("emergency_profile")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are located by name rather than by their order in SELECT *, and a missing column
        // throws instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPhotoFile: Int = getColumnIndexOrThrow(_stmt, "photoFile")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfBirthDate: Int = getColumnIndexOrThrow(_stmt, "birthDate")
        val _columnIndexOfSex: Int = getColumnIndexOrThrow(_stmt, "sex")
        val _columnIndexOfHeightCm: Int = getColumnIndexOrThrow(_stmt, "heightCm")
        val _columnIndexOfWeightKg: Int = getColumnIndexOrThrow(_stmt, "weightKg")
        val _columnIndexOfLanguages: Int = getColumnIndexOrThrow(_stmt, "languages")
        val _columnIndexOfBloodGroup: Int = getColumnIndexOrThrow(_stmt, "bloodGroup")
        val _columnIndexOfRhesus: Int = getColumnIndexOrThrow(_stmt, "rhesus")
        val _columnIndexOfOtherTreatments: Int = getColumnIndexOrThrow(_stmt, "otherTreatments")
        val _columnIndexOfPregnancy: Int = getColumnIndexOrThrow(_stmt, "pregnancy")
        val _columnIndexOfPregnancyDetails: Int = getColumnIndexOrThrow(_stmt, "pregnancyDetails")
        val _columnIndexOfDoctorName: Int = getColumnIndexOrThrow(_stmt, "doctorName")
        val _columnIndexOfDoctorPhone: Int = getColumnIndexOrThrow(_stmt, "doctorPhone")
        val _columnIndexOfDoctorDetails: Int = getColumnIndexOrThrow(_stmt, "doctorDetails")
        val _columnIndexOfPharmacyName: Int = getColumnIndexOrThrow(_stmt, "pharmacyName")
        val _columnIndexOfPharmacyPhone: Int = getColumnIndexOrThrow(_stmt, "pharmacyPhone")
        val _columnIndexOfPharmacyDetails: Int = getColumnIndexOrThrow(_stmt, "pharmacyDetails")
        val _columnIndexOfInsuranceName: Int = getColumnIndexOrThrow(_stmt, "insuranceName")
        val _columnIndexOfInsuranceNumber: Int = getColumnIndexOrThrow(_stmt, "insuranceNumber")
        val _columnIndexOfOrganDonation: Int = getColumnIndexOrThrow(_stmt, "organDonation")
        val _columnIndexOfAdvanceDirectives: Int = getColumnIndexOrThrow(_stmt, "advanceDirectives")
        val _columnIndexOfTrustedPersonName: Int = getColumnIndexOrThrow(_stmt, "trustedPersonName")
        val _columnIndexOfTrustedPersonPhone: Int = getColumnIndexOrThrow(_stmt, "trustedPersonPhone")
        val _columnIndexOfNotesForResponders: Int = getColumnIndexOrThrow(_stmt, "notesForResponders")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: EmergencyProfile?
        if (_stmt.step()) {
          val _tmpId: Int
          // The stored integer is narrowed back to the Int id used by the entity.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpPhotoFile: String?
          if (_stmt.isNull(_columnIndexOfPhotoFile)) {
            _tmpPhotoFile = null
          } else {
            _tmpPhotoFile = _stmt.getText(_columnIndexOfPhotoFile)
          }
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpBirthDate: LocalDate?
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfBirthDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfBirthDate)
          }
          // The stored Long is turned back into a LocalDate only when the column is not NULL.
          _tmpBirthDate = if (_tmp == null) null else __converters.longToDate(_tmp)
          val _tmpSex: Sex
          // Unknown text in the sex column makes sexFromString throw, which fails this emission
          // instead of producing a default.
          _tmpSex = sexFromString(_stmt.getText(_columnIndexOfSex))
          val _tmpHeightCm: Int?
          if (_stmt.isNull(_columnIndexOfHeightCm)) {
            _tmpHeightCm = null
          } else {
            _tmpHeightCm = _stmt.getLong(_columnIndexOfHeightCm).toInt()
          }
          val _tmpWeightKg: Double?
          if (_stmt.isNull(_columnIndexOfWeightKg)) {
            _tmpWeightKg = null
          } else {
            _tmpWeightKg = _stmt.getDouble(_columnIndexOfWeightKg)
          }
          val _tmpLanguages: String
          _tmpLanguages = _stmt.getText(_columnIndexOfLanguages)
          val _tmpBloodGroup: BloodGroup
          _tmpBloodGroup = bloodGroupFromString(_stmt.getText(_columnIndexOfBloodGroup))
          val _tmpRhesus: Rhesus
          _tmpRhesus = rhesusFromString(_stmt.getText(_columnIndexOfRhesus))
          val _tmpOtherTreatments: String
          _tmpOtherTreatments = _stmt.getText(_columnIndexOfOtherTreatments)
          val _tmpPregnancy: YesNo
          _tmpPregnancy = yesNoFromString(_stmt.getText(_columnIndexOfPregnancy))
          val _tmpPregnancyDetails: String
          _tmpPregnancyDetails = _stmt.getText(_columnIndexOfPregnancyDetails)
          val _tmpDoctorName: String
          _tmpDoctorName = _stmt.getText(_columnIndexOfDoctorName)
          val _tmpDoctorPhone: String
          _tmpDoctorPhone = _stmt.getText(_columnIndexOfDoctorPhone)
          val _tmpDoctorDetails: String
          _tmpDoctorDetails = _stmt.getText(_columnIndexOfDoctorDetails)
          val _tmpPharmacyName: String
          _tmpPharmacyName = _stmt.getText(_columnIndexOfPharmacyName)
          val _tmpPharmacyPhone: String
          _tmpPharmacyPhone = _stmt.getText(_columnIndexOfPharmacyPhone)
          val _tmpPharmacyDetails: String
          _tmpPharmacyDetails = _stmt.getText(_columnIndexOfPharmacyDetails)
          val _tmpInsuranceName: String
          _tmpInsuranceName = _stmt.getText(_columnIndexOfInsuranceName)
          val _tmpInsuranceNumber: String
          _tmpInsuranceNumber = _stmt.getText(_columnIndexOfInsuranceNumber)
          val _tmpOrganDonation: YesNo
          _tmpOrganDonation = yesNoFromString(_stmt.getText(_columnIndexOfOrganDonation))
          val _tmpAdvanceDirectives: String
          _tmpAdvanceDirectives = _stmt.getText(_columnIndexOfAdvanceDirectives)
          val _tmpTrustedPersonName: String
          _tmpTrustedPersonName = _stmt.getText(_columnIndexOfTrustedPersonName)
          val _tmpTrustedPersonPhone: String
          _tmpTrustedPersonPhone = _stmt.getText(_columnIndexOfTrustedPersonPhone)
          val _tmpNotesForResponders: String
          _tmpNotesForResponders = _stmt.getText(_columnIndexOfNotesForResponders)
          val _tmpUpdatedAt: Instant?
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _tmpUpdatedAt = if (_tmp_1 == null) null else __converters.longToInstant(_tmp_1)
          // The arguments are positional, so their order must match the EmergencyProfile
          // constructor's parameter order.
          _result = EmergencyProfile(_tmpId,_tmpPhotoFile,_tmpFirstName,_tmpLastName,_tmpBirthDate,_tmpSex,_tmpHeightCm,_tmpWeightKg,_tmpLanguages,_tmpBloodGroup,_tmpRhesus,_tmpOtherTreatments,_tmpPregnancy,_tmpPregnancyDetails,_tmpDoctorName,_tmpDoctorPhone,_tmpDoctorDetails,_tmpPharmacyName,_tmpPharmacyPhone,_tmpPharmacyDetails,_tmpInsuranceName,_tmpInsuranceNumber,_tmpOrganDonation,_tmpAdvanceDirectives,_tmpTrustedPersonName,_tmpTrustedPersonPhone,_tmpNotesForResponders,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or enum conversion throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits every entry sorted by position ascending, re-querying after each change to
   * emergency_entries; an empty table emits an empty list.
   */
  public override fun observeEntries(): Flow<List<EmergencyEntry>> {
    val _sql: String = "SELECT * FROM emergency_entries ORDER BY position"
    return createFlow(__db, false, arrayOf("emergency_entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDetail: Int = getColumnIndexOrThrow(_stmt, "detail")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAllergyType: Int = getColumnIndexOrThrow(_stmt, "allergyType")
        val _columnIndexOfSeverity: Int = getColumnIndexOrThrow(_stmt, "severity")
        val _result: MutableList<EmergencyEntry> = mutableListOf()
        // Each step advances to the next row until the result is exhausted, and each row becomes
        // one EmergencyEntry.
        while (_stmt.step()) {
          val _item: EmergencyEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpKind: EntryKind
          _tmpKind = entryKindFromString(_stmt.getText(_columnIndexOfKind))
          val _tmpPosition: Int
          // The position is narrowed from the stored Long to the entity's Int.
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpDetail: String
          _tmpDetail = _stmt.getText(_columnIndexOfDetail)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpAllergyType: AllergyType?
          if (_stmt.isNull(_columnIndexOfAllergyType)) {
            _tmpAllergyType = null
          } else {
            // The allergy type is decoded only when present, and unknown text throws just as it
            // does for the required enums.
            _tmpAllergyType = allergyTypeFromString(_stmt.getText(_columnIndexOfAllergyType))
          }
          val _tmpSeverity: Severity?
          if (_stmt.isNull(_columnIndexOfSeverity)) {
            _tmpSeverity = null
          } else {
            _tmpSeverity = severityFromString(_stmt.getText(_columnIndexOfSeverity))
          }
          // Like the profile, the entry is built positionally in its constructor's parameter
          // order.
          _item = EmergencyEntry(_tmpId,_tmpKind,_tmpPosition,_tmpLabel,_tmpDetail,_tmpDate,_tmpPhone,_tmpAllergyType,_tmpSeverity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of emergency_entries, with no WHERE clause, inside a write transaction, so
   * flows from observeEntries then emit an empty list.
   */
  public override suspend fun deleteEntries(): Unit {
    val _sql: String = "DELETE FROM emergency_entries"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the DELETE; the statement returns no rows, so the result is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Each constant is written as its own name. This must stay the exact inverse of
   * entryKindFromString, or stored rows could no longer be read back.
   */
  private fun entryKindToString(_value: EntryKind): String = when (_value) {
    EntryKind.ALLERGY -> "ALLERGY"
    EntryKind.CONDITION -> "CONDITION"
    EntryKind.SURGERY -> "SURGERY"
    EntryKind.HOSPITALIZATION -> "HOSPITALIZATION"
    EntryKind.IMPLANT -> "IMPLANT"
    EntryKind.VACCINE -> "VACCINE"
    EntryKind.CONTACT -> "CONTACT"
  }

  /**
   * Paired with allergyTypeFromString; called only for non-null values, because a null allergy
   * type is bound as SQL NULL before this point.
   */
  private fun allergyTypeToString(_value: AllergyType): String = when (_value) {
    AllergyType.MEDICATION -> "MEDICATION"
    AllergyType.FOOD -> "FOOD"
    AllergyType.OTHER -> "OTHER"
  }

  /**
   * Paired with severityFromString; LIFE_THREATENING is stored with its underscore intact.
   */
  private fun severityToString(_value: Severity): String = when (_value) {
    Severity.MILD -> "MILD"
    Severity.MODERATE -> "MODERATE"
    Severity.SEVERE -> "SEVERE"
    Severity.LIFE_THREATENING -> "LIFE_THREATENING"
  }

  /**
   * Paired with sexFromString; UNSPECIFIED is stored as real text, not as NULL.
   */
  private fun sexToString(_value: Sex): String = when (_value) {
    Sex.UNSPECIFIED -> "UNSPECIFIED"
    Sex.FEMALE -> "FEMALE"
    Sex.MALE -> "MALE"
    Sex.OTHER -> "OTHER"
  }

  /**
   * Paired with bloodGroupFromString. UNKNOWN is a stored value, so the column always holds text.
   */
  private fun bloodGroupToString(_value: BloodGroup): String = when (_value) {
    BloodGroup.UNKNOWN -> "UNKNOWN"
    BloodGroup.A -> "A"
    BloodGroup.B -> "B"
    BloodGroup.AB -> "AB"
    BloodGroup.O -> "O"
  }

  /**
   * Paired with rhesusFromString, with the same UNKNOWN convention as the blood group.
   */
  private fun rhesusToString(_value: Rhesus): String = when (_value) {
    Rhesus.UNKNOWN -> "UNKNOWN"
    Rhesus.POSITIVE -> "POSITIVE"
    Rhesus.NEGATIVE -> "NEGATIVE"
  }

  /**
   * Used for both pregnancy and organ donation, and paired with yesNoFromString.
   */
  private fun yesNoToString(_value: YesNo): String = when (_value) {
    YesNo.UNSPECIFIED -> "UNSPECIFIED"
    YesNo.YES -> "YES"
    YesNo.NO -> "NO"
  }

  /**
   * Matching is exact and case-sensitive, so "female" is not matched and throws
   * IllegalArgumentException with the stored text in the message.
   */
  private fun sexFromString(_value: String): Sex = when (_value) {
    "UNSPECIFIED" -> Sex.UNSPECIFIED
    "FEMALE" -> Sex.FEMALE
    "MALE" -> Sex.MALE
    "OTHER" -> Sex.OTHER
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Only the five exact names are accepted, and anything else, including text with a rhesus sign
   * attached such as "A+", throws.
   */
  private fun bloodGroupFromString(_value: String): BloodGroup = when (_value) {
    "UNKNOWN" -> BloodGroup.UNKNOWN
    "A" -> BloodGroup.A
    "B" -> BloodGroup.B
    "AB" -> BloodGroup.AB
    "O" -> BloodGroup.O
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Accepts only the three names written by rhesusToString and throws on any other text.
   */
  private fun rhesusFromString(_value: String): Rhesus = when (_value) {
    "UNKNOWN" -> Rhesus.UNKNOWN
    "POSITIVE" -> Rhesus.POSITIVE
    "NEGATIVE" -> Rhesus.NEGATIVE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Shared by the pregnancy and organ donation columns; any text other than the three names
   * throws.
   */
  private fun yesNoFromString(_value: String): YesNo = when (_value) {
    "UNSPECIFIED" -> YesNo.UNSPECIFIED
    "YES" -> YesNo.YES
    "NO" -> YesNo.NO
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Decodes each row's kind. One unknown value fails the whole observeEntries emission, not just
   * that row.
   */
  private fun entryKindFromString(_value: String): EntryKind = when (_value) {
    "ALLERGY" -> EntryKind.ALLERGY
    "CONDITION" -> EntryKind.CONDITION
    "SURGERY" -> EntryKind.SURGERY
    "HOSPITALIZATION" -> EntryKind.HOSPITALIZATION
    "IMPLANT" -> EntryKind.IMPLANT
    "VACCINE" -> EntryKind.VACCINE
    "CONTACT" -> EntryKind.CONTACT
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Reached only for non-null allergy types, because NULL is handled before the call.
   */
  private fun allergyTypeFromString(_value: String): AllergyType = when (_value) {
    "MEDICATION" -> AllergyType.MEDICATION
    "FOOD" -> AllergyType.FOOD
    "OTHER" -> AllergyType.OTHER
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Reached only for non-null severities, and it accepts the same four names that severityToString
   * writes.
   */
  private fun severityFromString(_value: String): Severity = when (_value) {
    "MILD" -> Severity.MILD
    "MODERATE" -> Severity.MODERATE
    "SEVERE" -> Severity.SEVERE
    "LIFE_THREATENING" -> Severity.LIFE_THREATENING
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * The empty list means no converter instance is supplied from outside, which is why the
   * Converters instance is created directly in this class.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
