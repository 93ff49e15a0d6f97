package com.valtatix.app.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(
  "NAME_SHADOWING",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "RemoveRedundantQualifierName",
)
/**
 * Implements DoseLogDao: binds the converted columns, runs each query and maps rows back into
 * DoseLog values.
 */
class DoseLogDao_Impl(
  __db: RoomDatabase,
) : DoseLogDao {
  private val __db: RoomDatabase

  private val __converters: Converters = Converters()

  private val __insertAdapterOfDoseLog: EntityInsertAdapter<DoseLog>

  init {
    this.__db = __db
    this.__insertAdapterOfDoseLog = object : EntityInsertAdapter<DoseLog>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `dose_logs` (`id`,`medicationId`,`date`,`time`,`status`,`takenAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DoseLog) {
        // Bind indexes follow the column list above, starting at 1; reordering either one
        // misplaces values.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.medicationId)
        val _tmp: Long = __converters.dateToLong(entity.date)
        statement.bindLong(3, _tmp)
        // Seconds and fractions of the time are dropped, so times within the same minute land in
        // one slot.
        statement.bindLong(4, __converters.timeToInt(entity.time).toLong())
        statement.bindText(5, __DoseStatus_enumToString(entity.status))
        val _tmpTakenAt: Instant? = entity.takenAt
        val _tmp_1: Long?
        if (_tmpTakenAt == null) {
          _tmp_1 = null
        } else {
          _tmp_1 = __converters.instantToLong(_tmpTakenAt)
        }
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp_1)
        }
      }
    }
  }

  /**
   * In Room, the flags are readOnly=false and inTransaction=true, so the insert runs on a writer
   * connection inside a transaction.
   */
  public override suspend fun insertOrReplace(log: DoseLog): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfDoseLog.insert(_connection, log)
  }

  public override fun observeBetween(from: LocalDate, to: LocalDate): Flow<List<DoseLog>> {
    val _sql: String = "SELECT * FROM dose_logs WHERE date BETWEEN ? AND ?"
    // The flow re-runs the query whenever dose_logs changes, so observers see inserts, replaces
    // and deletes.
    return createFlow(__db, false, arrayOf("dose_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when mapping throws, e.g. on an unknown status
      // string.
      try {
        var _argIndex: Int = 1
        val _tmpFrom: Long = __converters.dateToLong(from)
        _stmt.bindLong(_argIndex, _tmpFrom)
        _argIndex = 2
        val _tmpTo: Long = __converters.dateToLong(to)
        _stmt.bindLong(_argIndex, _tmpTo)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medicationId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTakenAt: Int = getColumnIndexOrThrow(_stmt, "takenAt")
        val _result: MutableList<DoseLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: DoseLog
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMedicationId: Long
          _tmpMedicationId = _stmt.getLong(_columnIndexOfMedicationId)
          val _tmpDate: LocalDate
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfDate)
          _tmpDate = __converters.longToDate(_tmp)
          val _tmpTime: LocalTime
          val _tmp_1: Int
          // Minutes since midnight stay below 1440, so narrowing to Int cannot overflow.
          _tmp_1 = _stmt.getLong(_columnIndexOfTime).toInt()
          _tmpTime = __converters.intToTime(_tmp_1)
          val _tmpStatus: DoseStatus
          _tmpStatus = __DoseStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpTakenAt: Instant?
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfTakenAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfTakenAt)
          }
          if (_tmp_2 == null) {
            _tmpTakenAt = null
          } else {
            _tmpTakenAt = __converters.longToInstant(_tmp_2)
          }
          _item = DoseLog(_tmpId,_tmpMedicationId,_tmpDate,_tmpTime,_tmpStatus,_tmpTakenAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun find(
    medicationId: Long,
    date: LocalDate,
    time: LocalTime,
  ): DoseLog? {
    val _sql: String = "SELECT * FROM dose_logs WHERE medicationId = ? AND date = ? AND time = ?"
    // Read-only with no transaction, since this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, medicationId)
        _argIndex = 2
        val _tmpDate: Long = __converters.dateToLong(date)
        _stmt.bindLong(_argIndex, _tmpDate)
        _argIndex = 3
        val _tmpTime: Int = __converters.timeToInt(time)
        _stmt.bindLong(_argIndex, _tmpTime.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medicationId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTakenAt: Int = getColumnIndexOrThrow(_stmt, "takenAt")
        val _result: DoseLog?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMedicationId: Long
          _tmpMedicationId = _stmt.getLong(_columnIndexOfMedicationId)
          val _tmpDate_1: LocalDate
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfDate)
          _tmpDate_1 = __converters.longToDate(_tmp)
          val _tmpTime_1: LocalTime
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTime).toInt()
          _tmpTime_1 = __converters.intToTime(_tmp_1)
          val _tmpStatus: DoseStatus
          _tmpStatus = __DoseStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpTakenAt: Instant?
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfTakenAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfTakenAt)
          }
          if (_tmp_2 == null) {
            _tmpTakenAt = null
          } else {
            _tmpTakenAt = __converters.longToInstant(_tmp_2)
          }
          _result = DoseLog(_tmpId,_tmpMedicationId,_tmpDate_1,_tmpTime_1,_tmpStatus,_tmpTakenAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(
    medicationId: Long,
    date: LocalDate,
    time: LocalTime,
  ): Unit {
    val _sql: String = "DELETE FROM dose_logs WHERE medicationId = ? AND date = ? AND time = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, medicationId)
        _argIndex = 2
        val _tmpDate: Long = __converters.dateToLong(date)
        _stmt.bindLong(_argIndex, _tmpDate)
        _argIndex = 3
        val _tmpTime: Int = __converters.timeToInt(time)
        _stmt.bindLong(_argIndex, _tmpTime.toLong())
        // Deleting a slot that has no log changes nothing and does not fail.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Statuses are stored by constant name, so renaming a DoseStatus constant breaks rows already
   * written.
   */
  private fun __DoseStatus_enumToString(_value: DoseStatus): String = when (_value) {
    DoseStatus.TAKEN -> "TAKEN"
    DoseStatus.SKIPPED -> "SKIPPED"
  }

  /**
   * Any stored text that is not a current constant name throws, which fails the whole query.
   */
  private fun __DoseStatus_stringToEnum(_value: String): DoseStatus = when (_value) {
    "TAKEN" -> DoseStatus.TAKEN
    "SKIPPED" -> DoseStatus.SKIPPED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " +
        _value)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
