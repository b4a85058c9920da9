/*
 * Room queries for daily plan entries and read verses; the list queries return Flows that emit
 * again when their table changes.
 */
package de.galrelin.marxversion.data

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

// --- DAOs ---------------------------------------------------------------
interface LogDao {
    /**
     * Default conflict strategy aborts, so logging a date twice fails.
     */
    @Insert suspend fun day(d: DayLog)
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun read(r: ReadLog)
    @Query("SELECT verseId FROM read_log") fun readIds(): Flow<List<String>>
    @Query("SELECT * FROM days ORDER BY date") fun days(): Flow<List<DayLog>>
    @Query("DELETE FROM days WHERE date=:date") suspend fun undoDay(date: String)
}
