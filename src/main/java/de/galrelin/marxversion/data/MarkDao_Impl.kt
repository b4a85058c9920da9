/*
 * Implements MarkDao over Room, storing one Mark row per verseId and reading rows back into Mark
 * objects. put runs a write transaction in which the upsert adapter tries its INSERT and, on a key
 * conflict, runs its UPDATE for the same verseId. all and one wrap their SELECTs in createFlow,
 * which re-runs the query each time the Mark table changes. get runs the single-row query once on
 * a read-only connection. Nullable highlight and note map to SQL NULL, and bookmark maps to 0 or
 * 1, in both directions.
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
public class MarkDao_Impl(
  __db: RoomDatabase,
) : MarkDao {
  private val __db: RoomDatabase

  /**
   * Shared by every put; holds the insert statement and the fallback update statement for Mark.
   */
  private val __upsertAdapterOfMark: EntityUpsertAdapter<Mark>
  init {
    this.__db = __db
    this.__upsertAdapterOfMark = EntityUpsertAdapter<Mark>(object : EntityInsertAdapter<Mark>() {
      protected override fun createQuery(): String =
          "INSERT INTO `Mark` (`verseId`,`highlight`,`bookmark`,`note`,`updatedAt`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Mark) {
        statement.bindText(1, entity.verseId)
        val _tmpHighlight: Int? = entity.highlight
        // A null highlight is bound as SQL NULL rather than a number, which the IS NOT NULL filter
        // in all relies on; highlight 3 binds 3L.
        if (_tmpHighlight == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpHighlight.toLong())
        }
        // SQLite has no boolean type: true binds 1 and false binds 0, matching the bookmark = 1
        // test in all.
        val _tmp: Int = if (entity.bookmark) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNote)
        }
        // updatedAt is written as given; the Mark default is set when the object is built, not
        // when it is saved.
        statement.bindLong(5, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<Mark>() {
      // Rewrites every column, setting verseId to its own value, on the row whose verseId matches.
      protected override fun createQuery(): String =
          "UPDATE `Mark` SET `verseId` = ?,`highlight` = ?,`bookmark` = ?,`note` = ?,`updatedAt` = ? WHERE `verseId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Mark) {
        statement.bindText(1, entity.verseId)
        val _tmpHighlight: Int? = entity.highlight
        if (_tmpHighlight == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpHighlight.toLong())
        }
        val _tmp: Int = if (entity.bookmark) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNote)
        }
        statement.bindLong(5, entity.updatedAt)
        // Position 6 is the WHERE key; positions 1 to 5 are the SET values in column order.
        statement.bindText(6, entity.verseId)
      }
    })
  }

  /**
   * Runs on a writable connection inside a transaction, so the insert attempt and its fallback
   * update happen together.
   */
  public override suspend fun put(m: Mark): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMark.upsert(_connection, m)
  }

  public override fun all(): Flow<List<Mark>> {
    val _sql: String =
        "SELECT * FROM Mark WHERE highlight IS NOT NULL OR bookmark = 1 OR note IS NOT NULL ORDER BY updatedAt DESC"
    return createFlow(__db, false, arrayOf("Mark")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * fixes no column order, so columns are looked up by name; a missing one throws
        // before any row is read.
        val _columnIndexOfVerseId: Int = getColumnIndexOrThrow(_stmt, "verseId")
        val _columnIndexOfHighlight: Int = getColumnIndexOrThrow(_stmt, "highlight")
        val _columnIndexOfBookmark: Int = getColumnIndexOrThrow(_stmt, "bookmark")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        buildList {
          while (_stmt.step()) {
            val _item: Mark
            val _tmpVerseId: String
            _tmpVerseId = _stmt.getText(_columnIndexOfVerseId)
            val _tmpHighlight: Int?
            if (_stmt.isNull(_columnIndexOfHighlight)) {
              _tmpHighlight = null
            } else {
              _tmpHighlight = _stmt.getLong(_columnIndexOfHighlight).toInt()
            }
            val _tmpBookmark: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfBookmark).toInt()
            // Any non-zero stored value reads as true: 1 gives true and 0 gives false.
            _tmpBookmark = _tmp != 0
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
              _tmpNote = null
            } else {
              _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            _item = Mark(_tmpVerseId,_tmpHighlight,_tmpBookmark,_tmpNote,_tmpUpdatedAt)
            add(_item)
          }
        }
      } finally {
        // Closed even if a read throws, so the statement does not outlive this run of the query.
        _stmt.close()
      }
    }
  }

  public override fun one(id: String): Flow<Mark?> {
    val _sql: String = "SELECT * FROM Mark WHERE verseId = ?"
    // Emits null while no row has this verseId and a Mark once put creates one; any change to the
    // Mark table re-runs the query, even a change to another verse.
    return createFlow(__db, false, arrayOf("Mark")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfVerseId: Int = getColumnIndexOrThrow(_stmt, "verseId")
        val _columnIndexOfHighlight: Int = getColumnIndexOrThrow(_stmt, "highlight")
        val _columnIndexOfBookmark: Int = getColumnIndexOrThrow(_stmt, "bookmark")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: Mark?
        if (_stmt.step()) {
          val _tmpVerseId: String
          _tmpVerseId = _stmt.getText(_columnIndexOfVerseId)
          val _tmpHighlight: Int?
          if (_stmt.isNull(_columnIndexOfHighlight)) {
            _tmpHighlight = null
          } else {
            _tmpHighlight = _stmt.getLong(_columnIndexOfHighlight).toInt()
          }
          val _tmpBookmark: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBookmark).toInt()
          _tmpBookmark = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = Mark(_tmpVerseId,_tmpHighlight,_tmpBookmark,_tmpNote,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(id: String): Mark? {
    val _sql: String = "SELECT * FROM Mark WHERE verseId = ?"
    // Read-only and outside a transaction: it runs once and returns the current row or null, with
    // no later updates.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfVerseId: Int = getColumnIndexOrThrow(_stmt, "verseId")
        val _columnIndexOfHighlight: Int = getColumnIndexOrThrow(_stmt, "highlight")
        val _columnIndexOfBookmark: Int = getColumnIndexOrThrow(_stmt, "bookmark")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: Mark?
        if (_stmt.step()) {
          val _tmpVerseId: String
          _tmpVerseId = _stmt.getText(_columnIndexOfVerseId)
          val _tmpHighlight: Int?
          if (_stmt.isNull(_columnIndexOfHighlight)) {
            _tmpHighlight = null
          } else {
            _tmpHighlight = _stmt.getLong(_columnIndexOfHighlight).toInt()
          }
          val _tmpBookmark: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBookmark).toInt()
          _tmpBookmark = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = Mark(_tmpVerseId,_tmpHighlight,_tmpBookmark,_tmpNote,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every Mark column is text or integer and needs no converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
