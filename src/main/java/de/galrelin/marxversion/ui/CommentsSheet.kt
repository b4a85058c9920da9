package de.galrelin.marxversion.ui

import androidx.compose.runtime.Composable

@Composable
fun CommentsSheet(vm: AppVm, kap: String, page: Int?, onClose: () -> Unit) {
}
