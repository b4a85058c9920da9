package de.galrelin.marxversion.ui

/**
 * Suspends until the view model's crowd refresh returns.
 */
private suspend fun refreshCrowdInScope(vm: AppVm) = vm.refreshCrowd()
