/*
 * Room entity for the marks on one verse, keyed by verseId, with updatedAt defaulting to creation
 * time.
 */
package de.galrelin.marxversion.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
public data class Mark(
  @PrimaryKey
  public val verseId: String,
  public val highlight: Int? = null,
  public val bookmark: Boolean = false,
  public val note: String? = null,
  public val updatedAt: Long = System.currentTimeMillis(),
)
