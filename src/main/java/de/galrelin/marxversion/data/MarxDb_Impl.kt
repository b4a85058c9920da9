package de.galrelin.marxversion.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MarxDb_Impl : MarxDb() {
  private val _markDao: Lazy<MarkDao> = lazy {
    MarkDao_Impl(this)
  }

  private val _logDao: Lazy<LogDao> = lazy {
    LogDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "b5a3609e05cbd9557fbff011f9cddcf1", "f6d3b245e00ed27fb2495af7ad8ca0da") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Mark` (`verseId` TEXT NOT NULL, `highlight` INTEGER, `bookmark` INTEGER NOT NULL, `note` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`verseId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ReadLog` (`verseId` TEXT NOT NULL, `at` INTEGER NOT NULL, PRIMARY KEY(`verseId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `DayLog` (`date` TEXT NOT NULL, `planId` TEXT NOT NULL, `planDay` INTEGER NOT NULL, PRIMARY KEY(`date`, `planId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5a3609e05cbd9557fbff011f9cddcf1')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `Mark`")
        connection.execSQL("DROP TABLE IF EXISTS `ReadLog`")
        connection.execSQL("DROP TABLE IF EXISTS `DayLog`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsMark: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMark.put("verseId", TableInfo.Column("verseId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMark.put("highlight", TableInfo.Column("highlight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMark.put("bookmark", TableInfo.Column("bookmark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMark.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMark.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMark: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMark: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMark: TableInfo = TableInfo("Mark", _columnsMark, _foreignKeysMark, _indicesMark)
        val _existingMark: TableInfo = read(connection, "Mark")
        if (!_infoMark.equals(_existingMark)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |Mark(de.galrelin.marxversion.data.Mark).
              | Expected:
              |""".trimMargin() + _infoMark + """
              |
              | Found:
              |""".trimMargin() + _existingMark)
        }
        val _columnsReadLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReadLog.put("verseId", TableInfo.Column("verseId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadLog.put("at", TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReadLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReadLog: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReadLog: TableInfo = TableInfo("ReadLog", _columnsReadLog, _foreignKeysReadLog, _indicesReadLog)
        val _existingReadLog: TableInfo = read(connection, "ReadLog")
        if (!_infoReadLog.equals(_existingReadLog)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ReadLog(de.galrelin.marxversion.data.ReadLog).
              | Expected:
              |""".trimMargin() + _infoReadLog + """
              |
              | Found:
              |""".trimMargin() + _existingReadLog)
        }
        val _columnsDayLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDayLog.put("date", TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDayLog.put("planId", TableInfo.Column("planId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDayLog.put("planDay", TableInfo.Column("planDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDayLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDayLog: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDayLog: TableInfo = TableInfo("DayLog", _columnsDayLog, _foreignKeysDayLog, _indicesDayLog)
        val _existingDayLog: TableInfo = read(connection, "DayLog")
        if (!_infoDayLog.equals(_existingDayLog)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |DayLog(de.galrelin.marxversion.data.DayLog).
              | Expected:
              |""".trimMargin() + _infoDayLog + """
              |
              | Found:
              |""".trimMargin() + _existingDayLog)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Mark", "ReadLog", "DayLog")
  }

  public override fun clearAllTables() {
    super.performClear(false, "Mark", "ReadLog", "DayLog")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(MarkDao::class, MarkDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LogDao::class, LogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun marks(): MarkDao = _markDao.value

  public override fun logs(): LogDao = _logDao.value
}
