package de.galrelin.marxversion.popup

import android.app.Application
import de.galrelin.marxversion.MarxApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PopupTrigger {
    // Vergisst "heute schon gesehen" – der Heute-Screen zeigt das Popup dann wieder.
    fun start(app: Application) {
        CoroutineScope(Dispatchers.IO).launch { (app as MarxApp).prefs.popupSeen(null) }
    }
}
