package de.galrelin.marxversion

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.galrelin.marxversion.ui.AppVm
import de.galrelin.marxversion.ui.MarxTheme

class MainActivity : ComponentActivity() {

    companion object {
        const val EXTRA_LOSUNG = "losung"
        const val EXTRA_POP = "pop"
    }

    /**
     * Scoped to the activity, so it outlives rotation; this is why restored state need not replay
     * the intent.
     */
    private val vm: AppVm by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val s by vm.settings.collectAsStateWithLifecycle()
            val loaded by vm.loaded.collectAsStateWithLifecycle()
            // Translations are passed to the theme only once the content has loaded;
            // until then a progress indicator is shown.
            MarxTheme(s.lang, if (loaded) vm.content.tr(s.lang) else null) {
                if (!loaded) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                } else {
                    App(vm)
                }
            }
        }
        // The launch intent is handled only on a fresh start, not when state is restored.
        if (savedInstanceState == null) openLosung(intent)
    }

    /**
     * Covers launches while the activity is already running, where onCreate is not called again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openLosung(intent)
    }

    /**
     * Handles the `losung` flag and the `pop` extra of an incoming intent and
     * removes them afterwards, so they are not handled twice.
     */
    private fun openLosung(i: Intent?) {
        // A null intent or missing extra counts as false, so nothing is set.
        if (i?.getBooleanExtra(EXTRA_LOSUNG, false) == true) {
            vm.forcePopup.value = true
            i.removeExtra(EXTRA_LOSUNG)
        }
        // A "losung" pop value also raises the popup flag, so either extra alone opens today's
        // popup; values other than these three are ignored.
        when (val pop = i?.getStringExtra(EXTRA_POP)) {
            "losung" -> vm.forcePopup.value = true
            "oracle", "krise" -> vm.popRequest.value = pop
        }
        // Removed even when the value was unknown, so a later onNewIntent or redelivery does not
        // act on it again.
        i?.removeExtra(EXTRA_POP)
    }
}
