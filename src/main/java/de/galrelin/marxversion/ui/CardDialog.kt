package de.galrelin.marxversion.ui

import androidx.compose.runtime.Composable
import de.galrelin.marxversion.data.Verse

@Composable
fun CardDialog(vm: AppVm, v: Verse, title: String, onAmen: (() -> Unit)?, onClose: () -> Unit,
               fullText: Boolean = false, shareText: String? = null) {
}
