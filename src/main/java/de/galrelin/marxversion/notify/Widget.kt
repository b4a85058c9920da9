package de.galrelin.marxversion.notify

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import de.galrelin.marxversion.MainActivity
import de.galrelin.marxversion.MarxApp
import de.galrelin.marxversion.R
import de.galrelin.marxversion.data.f
import de.galrelin.marxversion.logic.DayTime
import de.galrelin.marxversion.logic.streak
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.time.LocalTime
import kotlin.concurrent.thread

/** Homescreen-Widget: Losung + 🔥 Streak, Farbe nach Tageszeit. */
class Widget : AppWidgetProvider() {
    override fun onUpdate(ctx: Context, m: AppWidgetManager, ids: IntArray) {
        val p = goAsync()
        thread { refreshWidgets(ctx); p.finish() }
    }
}

/** Alle platzierten Widgets neu füllen (blockiert: nicht auf dem Main-Thread rufen). */
fun refreshWidgets(ctx: Context) {
    val app = ctx.applicationContext as MarxApp
    app.content.load()
    val (s, days) = runBlocking { app.prefs.settings.first() to app.db.logs().days().first() }
    val rv = RemoteViews(ctx.packageName, R.layout.widget)
    rv.setTextViewText(R.id.w_verse, losung(app.content)?.let { quote(it, s.lang, app.content.tr(s.lang)) } ?: "")
    rv.setTextViewText(R.id.w_streak, "🔥 " + f("%d", streak(days)))
    rv.setInt(R.id.w_root, "setBackgroundColor", DayTime.at(LocalTime.now().hour).colors[1])
    rv.setOnClickPendingIntent(R.id.w_root, PendingIntent.getActivity(ctx, 0,
        Intent(ctx, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE))
    val wm = AppWidgetManager.getInstance(ctx)
    wm.updateAppWidget(wm.getAppWidgetIds(ComponentName(ctx, Widget::class.java)), rv)
}
