/*
 * Implements LogDao over Room: records of read verses and per-day plan records are written by
 * upsert and observed as Flows. Both writes run in a write transaction through performSuspending.
 * In that transaction each upsert adapter first tries its INSERT and, on a key conflict, runs its
 * UPDATE instead. readIds and days build their Flow with createFlow, which re-runs the SELECT
 * whenever the named table changes, so writes and undoDay reach observers with no extra call. Each
 * query closes its prepared statement in finally or use, so a failed bind or read does not leave
 * it open.
 */
package de.galrelin.marxversion.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class LogDao_Impl(
  __db: RoomDatabase,
) : LogDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfReadLog: EntityUpsertAdapter<ReadLog>

  private val __upsertAdapterOfDayLog: EntityUpsertAdapter<DayLog>
  init {
    this.__db = __db
    // When the insert conflicts, the update matches on verseId, so writing a verseId again keeps
    // one row and only replaces its at value.
    this.__upsertAdapterOfReadLog = EntityUpsertAdapter<ReadLog>(object : EntityInsertAdapter<ReadLog>() {
      protected override fun createQuery(): String = "INSERT INTO `ReadLog` (`verseId`,`at`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReadLog) {
        statement.bindText(1, entity.verseId)
        statement.bindLong(2, entity.at)
      }
    }, object : EntityDeleteOrUpdateAdapter<ReadLog>() {
      protected override fun createQuery(): String = "UPDATE `ReadLog` SET `verseId` = ?,`at` = ? WHERE `verseId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReadLog) {
        statement.bindText(1, entity.verseId)
        statement.bindLong(2, entity.at)
        statement.bindText(3, entity.verseId)
      }
    })
    // When the insert conflicts, the update matches the row with the same date and planId, so
    // writing that pair again only replaces planDay.
    this.__upsertAdapterOfDayLog = EntityUpsertAdapter<DayLog>(object : EntityInsertAdapter<DayLog>() {
      protected override fun createQuery(): String = "INSERT INTO `DayLog` (`date`,`planId`,`planDay`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DayLog) {
        statement.bindText(1, entity.date)
        statement.bindText(2, entity.planId)
        // planDay is an Int widened to Long for binding; days narrows it back with toInt.
        statement.bindLong(3, entity.planDay.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<DayLog>() {
      protected override fun createQuery(): String =
          "UPDATE `DayLog` SET `date` = ?,`planId` = ?,`planDay` = ? WHERE `date` = ? AND `planId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DayLog) {
        statement.bindText(1, entity.date)
        statement.bindText(2, entity.planId)
        statement.bindLong(3, entity.planDay.toLong())
        statement.bindText(4, entity.date)
        statement.bindText(5, entity.planId)
      }
    })
  }

  /**
   * Runs on a writable connection inside a transaction, so the insert attempt and its fallback
   * update happen together.
   */
  public override suspend fun read(r: ReadLog): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfReadLog.upsert(_connection, r)
  }

  public override suspend fun day(d: DayLog): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfDayLog.upsert(_connection, d)
  }

  public override fun readIds(): Flow<List<String>> {
    // There is no ORDER BY, so ids come back in whatever order SQLite returns, and getText(0)
    // reads the one selected column.
    val _sql: String = "SELECT verseId FROM ReadLog"
    return createFlow(__db, false, arrayOf("ReadLog")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        buildList {
          while (_stmt.step()) {
            add(_stmt.getText(0))
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun days(): Flow<List<DayLog>> {
    // date is compared as text, so the list is newest first only if dates are stored in a form
    // that sorts lexically.
    val _sql: String = "SELECT * FROM DayLog ORDER BY date DESC"
    return createFlow(__db, false, arrayOf("DayLog")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * fixes no column order, so each column is found by name; a missing column throws
        // before any row is read.
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlanId: Int = getColumnIndexOrThrow(_stmt, "planId")
        val _columnIndexOfPlanDay: Int = getColumnIndexOrThrow(_stmt, "planDay")
        buildList {
          while (_stmt.step()) {
            val _item: DayLog
            val _tmpDate: String
            _tmpDate = _stmt.getText(_columnIndexOfDate)
            val _tmpPlanId: String
            _tmpPlanId = _stmt.getText(_columnIndexOfPlanId)
            val _tmpPlanDay: Int
            _tmpPlanDay = _stmt.getLong(_columnIndexOfPlanDay).toInt()
            _item = DayLog(_tmpDate,_tmpPlanId,_tmpPlanDay)
            add(_item)
          }
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every DayLog row for that date whatever its planId; a date with no rows deletes
   * nothing and does not fail.
   */
  public override suspend fun undoDay(date: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM DayLog WHERE date = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, date)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every column here is text or integer and needs no converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
