package de.galrelin.marxversion.ui

import androidx.compose.runtime.Composable

@Composable
fun TodayScreen(vm: AppVm, askNotif: () -> Unit, openChapter: (String, String) -> Unit, pickPlan: () -> Unit) {
}
