package com.valtatix.app.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MedicationDao_Impl(
  __db: RoomDatabase,
) : MedicationDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMedication: EntityInsertAdapter<Medication>

  private val __updateAdapterOfMedication: EntityDeleteOrUpdateAdapter<Medication>

  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    this.__insertAdapterOfMedication = object : EntityInsertAdapter<Medication>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `medications` (`id`,`name`,`dose`,`colorIndex`,`icon`,`times`,`days`,`startDate`,`endDate`,`notes`,`stock`,`unitsPerDose`,`lowStockThreshold`,`archived`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Medication) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.dose)
        statement.bindLong(4, entity.colorIndex.toLong())
        statement.bindText(5, entity.icon)
        val _tmp: String = __converters.timesToString(entity.times)
        statement.bindText(6, _tmp)
        statement.bindLong(7, __converters.daysToInt(entity.days).toLong())
        val _tmp_1: Long = __converters.dateToLong(entity.startDate)
        statement.bindLong(8, _tmp_1)
        val _tmpEndDate: LocalDate? = entity.endDate
        val _tmp_2: Long? = if (_tmpEndDate == null) null else __converters.dateToLong(_tmpEndDate)
        if (_tmp_2 == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmp_2)
        }
        statement.bindText(10, entity.notes)
        val _tmpStock: Int? = entity.stock
        if (_tmpStock == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpStock.toLong())
        }
        statement.bindLong(12, entity.unitsPerDose.toLong())
        statement.bindLong(13, entity.lowStockThreshold.toLong())
        val _tmp_3: Int = if (entity.archived) 1 else 0
        statement.bindLong(14, _tmp_3.toLong())
      }
    }
    this.__updateAdapterOfMedication = object : EntityDeleteOrUpdateAdapter<Medication>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `medications` SET `id` = ?,`name` = ?,`dose` = ?,`colorIndex` = ?,`icon` = ?,`times` = ?,`days` = ?,`startDate` = ?,`endDate` = ?,`notes` = ?,`stock` = ?,`unitsPerDose` = ?,`lowStockThreshold` = ?,`archived` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Medication) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.dose)
        statement.bindLong(4, entity.colorIndex.toLong())
        statement.bindText(5, entity.icon)
        val _tmp: String = __converters.timesToString(entity.times)
        statement.bindText(6, _tmp)
        statement.bindLong(7, __converters.daysToInt(entity.days).toLong())
        val _tmp_1: Long = __converters.dateToLong(entity.startDate)
        statement.bindLong(8, _tmp_1)
        val _tmpEndDate: LocalDate? = entity.endDate
        val _tmp_2: Long? = if (_tmpEndDate == null) null else __converters.dateToLong(_tmpEndDate)
        if (_tmp_2 == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmp_2)
        }
        statement.bindText(10, entity.notes)
        val _tmpStock: Int? = entity.stock
        if (_tmpStock == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpStock.toLong())
        }
        statement.bindLong(12, entity.unitsPerDose.toLong())
        statement.bindLong(13, entity.lowStockThreshold.toLong())
        val _tmp_3: Int = if (entity.archived) 1 else 0
        statement.bindLong(14, _tmp_3.toLong())
        statement.bindLong(15, entity.id)
      }
    }
  }

  public override suspend fun insert(medication: Medication): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfMedication.insertAndReturnId(_connection, medication)
    _result
  }

  public override suspend fun update(medication: Medication): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfMedication.handle(_connection, medication)
  }

  public override fun observeActive(): Flow<List<Medication>> {
    val _sql: String = "SELECT * FROM medications WHERE archived = 0 ORDER BY name COLLATE NOCASE"
    return createFlow(__db, false, arrayOf("medications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfColorIndex: Int = getColumnIndexOrThrow(_stmt, "colorIndex")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfTimes: Int = getColumnIndexOrThrow(_stmt, "times")
        val _columnIndexOfDays: Int = getColumnIndexOrThrow(_stmt, "days")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfUnitsPerDose: Int = getColumnIndexOrThrow(_stmt, "unitsPerDose")
        val _columnIndexOfLowStockThreshold: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _result: MutableList<Medication> = mutableListOf()
        while (_stmt.step()) {
          val _item: Medication
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String
          _tmpDose = _stmt.getText(_columnIndexOfDose)
          val _tmpColorIndex: Int
          _tmpColorIndex = _stmt.getLong(_columnIndexOfColorIndex).toInt()
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpTimes: List<LocalTime>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTimes)
          _tmpTimes = __converters.stringToTimes(_tmp)
          val _tmpDays: Set<DayOfWeek>
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDays).toInt()
          _tmpDays = __converters.intToDays(_tmp_1)
          val _tmpStartDate: LocalDate
          val _tmp_2: Long
          _tmp_2 = _stmt.getLong(_columnIndexOfStartDate)
          _tmpStartDate = __converters.longToDate(_tmp_2)
          val _tmpEndDate: LocalDate?
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfEndDate)
          }
          _tmpEndDate = if (_tmp_3 == null) null else __converters.longToDate(_tmp_3)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStock: Int?
          if (_stmt.isNull(_columnIndexOfStock)) {
            _tmpStock = null
          } else {
            _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          }
          val _tmpUnitsPerDose: Int
          _tmpUnitsPerDose = _stmt.getLong(_columnIndexOfUnitsPerDose).toInt()
          val _tmpLowStockThreshold: Int
          _tmpLowStockThreshold = _stmt.getLong(_columnIndexOfLowStockThreshold).toInt()
          val _tmpArchived: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_4 != 0
          _item =
              Medication(_tmpId,_tmpName,_tmpDose,_tmpColorIndex,_tmpIcon,_tmpTimes,_tmpDays,_tmpStartDate,_tmpEndDate,_tmpNotes,_tmpStock,_tmpUnitsPerDose,_tmpLowStockThreshold,_tmpArchived)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<Medication>> {
    val _sql: String = "SELECT * FROM medications"
    return createFlow(__db, false, arrayOf("medications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfColorIndex: Int = getColumnIndexOrThrow(_stmt, "colorIndex")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfTimes: Int = getColumnIndexOrThrow(_stmt, "times")
        val _columnIndexOfDays: Int = getColumnIndexOrThrow(_stmt, "days")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfUnitsPerDose: Int = getColumnIndexOrThrow(_stmt, "unitsPerDose")
        val _columnIndexOfLowStockThreshold: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _result: MutableList<Medication> = mutableListOf()
        while (_stmt.step()) {
          val _item: Medication
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String
          _tmpDose = _stmt.getText(_columnIndexOfDose)
          val _tmpColorIndex: Int
          _tmpColorIndex = _stmt.getLong(_columnIndexOfColorIndex).toInt()
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpTimes: List<LocalTime>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTimes)
          _tmpTimes = __converters.stringToTimes(_tmp)
          val _tmpDays: Set<DayOfWeek>
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDays).toInt()
          _tmpDays = __converters.intToDays(_tmp_1)
          val _tmpStartDate: LocalDate
          val _tmp_2: Long
          _tmp_2 = _stmt.getLong(_columnIndexOfStartDate)
          _tmpStartDate = __converters.longToDate(_tmp_2)
          val _tmpEndDate: LocalDate?
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfEndDate)
          }
          _tmpEndDate = if (_tmp_3 == null) null else __converters.longToDate(_tmp_3)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStock: Int?
          if (_stmt.isNull(_columnIndexOfStock)) {
            _tmpStock = null
          } else {
            _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          }
          val _tmpUnitsPerDose: Int
          _tmpUnitsPerDose = _stmt.getLong(_columnIndexOfUnitsPerDose).toInt()
          val _tmpLowStockThreshold: Int
          _tmpLowStockThreshold = _stmt.getLong(_columnIndexOfLowStockThreshold).toInt()
          val _tmpArchived: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_4 != 0
          _item =
              Medication(_tmpId,_tmpName,_tmpDose,_tmpColorIndex,_tmpIcon,_tmpTimes,_tmpDays,_tmpStartDate,_tmpEndDate,_tmpNotes,_tmpStock,_tmpUnitsPerDose,_tmpLowStockThreshold,_tmpArchived)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getActive(): List<Medication> {
    val _sql: String = "SELECT * FROM medications WHERE archived = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfColorIndex: Int = getColumnIndexOrThrow(_stmt, "colorIndex")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfTimes: Int = getColumnIndexOrThrow(_stmt, "times")
        val _columnIndexOfDays: Int = getColumnIndexOrThrow(_stmt, "days")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfUnitsPerDose: Int = getColumnIndexOrThrow(_stmt, "unitsPerDose")
        val _columnIndexOfLowStockThreshold: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _result: MutableList<Medication> = mutableListOf()
        while (_stmt.step()) {
          val _item: Medication
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String
          _tmpDose = _stmt.getText(_columnIndexOfDose)
          val _tmpColorIndex: Int
          _tmpColorIndex = _stmt.getLong(_columnIndexOfColorIndex).toInt()
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpTimes: List<LocalTime>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTimes)
          _tmpTimes = __converters.stringToTimes(_tmp)
          val _tmpDays: Set<DayOfWeek>
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDays).toInt()
          _tmpDays = __converters.intToDays(_tmp_1)
          val _tmpStartDate: LocalDate
          val _tmp_2: Long
          _tmp_2 = _stmt.getLong(_columnIndexOfStartDate)
          _tmpStartDate = __converters.longToDate(_tmp_2)
          val _tmpEndDate: LocalDate?
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfEndDate)
          }
          _tmpEndDate = if (_tmp_3 == null) null else __converters.longToDate(_tmp_3)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStock: Int?
          if (_stmt.isNull(_columnIndexOfStock)) {
            _tmpStock = null
          } else {
            _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          }
          val _tmpUnitsPerDose: Int
          _tmpUnitsPerDose = _stmt.getLong(_columnIndexOfUnitsPerDose).toInt()
          val _tmpLowStockThreshold: Int
          _tmpLowStockThreshold = _stmt.getLong(_columnIndexOfLowStockThreshold).toInt()
          val _tmpArchived: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_4 != 0
          _item =
              Medication(_tmpId,_tmpName,_tmpDose,_tmpColorIndex,_tmpIcon,_tmpTimes,_tmpDays,_tmpStartDate,_tmpEndDate,_tmpNotes,_tmpStock,_tmpUnitsPerDose,_tmpLowStockThreshold,_tmpArchived)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): Medication? {
    val _sql: String = "SELECT * FROM medications WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfColorIndex: Int = getColumnIndexOrThrow(_stmt, "colorIndex")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfTimes: Int = getColumnIndexOrThrow(_stmt, "times")
        val _columnIndexOfDays: Int = getColumnIndexOrThrow(_stmt, "days")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfUnitsPerDose: Int = getColumnIndexOrThrow(_stmt, "unitsPerDose")
        val _columnIndexOfLowStockThreshold: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _result: Medication?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String
          _tmpDose = _stmt.getText(_columnIndexOfDose)
          val _tmpColorIndex: Int
          _tmpColorIndex = _stmt.getLong(_columnIndexOfColorIndex).toInt()
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpTimes: List<LocalTime>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTimes)
          _tmpTimes = __converters.stringToTimes(_tmp)
          val _tmpDays: Set<DayOfWeek>
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDays).toInt()
          _tmpDays = __converters.intToDays(_tmp_1)
          val _tmpStartDate: LocalDate
          val _tmp_2: Long
          _tmp_2 = _stmt.getLong(_columnIndexOfStartDate)
          _tmpStartDate = __converters.longToDate(_tmp_2)
          val _tmpEndDate: LocalDate?
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfEndDate)
          }
          _tmpEndDate = if (_tmp_3 == null) null else __converters.longToDate(_tmp_3)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStock: Int?
          if (_stmt.isNull(_columnIndexOfStock)) {
            _tmpStock = null
          } else {
            _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          }
          val _tmpUnitsPerDose: Int
          _tmpUnitsPerDose = _stmt.getLong(_columnIndexOfUnitsPerDose).toInt()
          val _tmpLowStockThreshold: Int
          _tmpLowStockThreshold = _stmt.getLong(_columnIndexOfLowStockThreshold).toInt()
          val _tmpArchived: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_4 != 0
          _result =
              Medication(_tmpId,_tmpName,_tmpDose,_tmpColorIndex,_tmpIcon,_tmpTimes,_tmpDays,_tmpStartDate,_tmpEndDate,_tmpNotes,_tmpStock,_tmpUnitsPerDose,_tmpLowStockThreshold,_tmpArchived)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateStock(
    id: Long,
    stock: Int,
  ): Unit {
    val _sql: String = "UPDATE medications SET stock = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, stock.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
