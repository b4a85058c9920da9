package de.galrelin.marxversion.popup

import android.app.Application

object PopupTrigger {
    fun start(app: Application) {}
}
