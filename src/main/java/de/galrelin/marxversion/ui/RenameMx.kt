/*
 * Renames locally first, then through Matrix when a session exists.
 */
package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.Matrix

/** setzt den Matrix-Namen (lokal + Server) */
suspend fun renameMx(vm: AppVm, name: String) {
    // Blank or whitespace-only names return before anything is stored.
    val n = name.trim().takeIf { it.isNotEmpty() } ?: return
    vm.marx.prefs.setMxName(n)
    vm.session()?.let { Matrix.setName(it, n) }
}
