package de.galrelin.marxversion

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import de.galrelin.marxversion.ui.AppVm

/**
 * Opens today's popup when it was requested: navigates to "today",
 * bumps the home jump counter and marks the request as done.
 */
internal fun applyForcePopup(nav: NavHostController, vm: AppVm, forcePopup: State<Boolean>) {
    // Does nothing while the flag is false; popupDone is expected to clear it so the jump happens
    // once per request.
    if (forcePopup.value) {
        go(nav, "today")
        vm.homeJump.value++ // signals the home screen to jump to today
        vm.popupDone()
    }
}
