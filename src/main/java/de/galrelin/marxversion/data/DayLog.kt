package de.galrelin.marxversion.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- Daily log entry -----------------------------------------------------
@Entity(tableName = "days")
data class DayLog(@PrimaryKey val date: String, val planId: String, val planDay: Int)
