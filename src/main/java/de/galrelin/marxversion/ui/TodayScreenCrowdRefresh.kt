/*
 * Suspends until the view model's crowd refresh completes, returning its result.
 */
package de.galrelin.marxversion.ui

internal suspend fun refreshCrowdInScope(vm: AppVm) = vm.refreshCrowd()
