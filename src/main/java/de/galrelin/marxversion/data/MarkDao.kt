/*
 * Declares Room access to Mark: put inserts or updates by verseId, all streams marks that have
 * content, newest first, one streams a verse, get reads it once.
 */
package de.galrelin.marxversion.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
public interface MarkDao {
  @Upsert
  public suspend fun put(m: Mark)

  @Query(value = "SELECT * FROM Mark WHERE highlight IS NOT NULL OR bookmark = 1 OR note IS NOT NULL ORDER BY updatedAt DESC")
  public fun all(): Flow<List<Mark>>

  @Query(value = "SELECT * FROM Mark WHERE verseId = :id")
  public fun one(id: String): Flow<Mark?>

  @Query(value = "SELECT * FROM Mark WHERE verseId = :id")
  public suspend fun get(id: String): Mark?
}
