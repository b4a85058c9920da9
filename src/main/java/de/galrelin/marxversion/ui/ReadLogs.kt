/*
 * Writes one read-log entry per verse id, in list order.
 */
package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.ReadLog

/** Markiert Verse als gelesen. */
suspend fun readLogs(vm: AppVm, ids: List<String>) {
    ids.forEach { vm.marx.db.logs().read(ReadLog(it)) }
}
