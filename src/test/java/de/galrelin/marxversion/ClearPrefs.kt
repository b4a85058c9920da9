package de.galrelin.marxversion

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking

/** Prefs' DataStore is one per process (a static delegate), so it outlives each Robolectric test:
 *  a test that needs the app's default settings clears it first. */
fun clearPrefs() = runBlocking {
    // The getter of the store property in PrefsKt is called as a static method that takes a
    // Context.
    val get = Class.forName("de.galrelin.marxversion.data.PrefsKt").getDeclaredMethod("getStore", Context::class.java)
    // invoke would throw on a non-public accessor without this.
    get.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    (get.invoke(null, ApplicationProvider.getApplicationContext<Context>()) as DataStore<Preferences>).edit { it.clear() }
}
