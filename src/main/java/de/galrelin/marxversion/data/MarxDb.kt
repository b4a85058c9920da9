/*
 * Room database holding the Mark, ReadLog and DayLog tables at schema version 1 and exposing their
 * DAOs.
 */
package de.galrelin.marxversion.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
  entities = [
    Mark::class,
    ReadLog::class,
    DayLog::class,
  ],
  version = 1,
)
public abstract class MarxDb : RoomDatabase() {
  public abstract fun logs(): LogDao

  public abstract fun marks(): MarkDao

  public companion object {
    /**
     * Each call builds a separate instance over the same marx.db file.
     */
    public fun create(context: Context): MarxDb =
        Room.databaseBuilder(context, MarxDb::class.java, "marx.db").build()
  }
}
