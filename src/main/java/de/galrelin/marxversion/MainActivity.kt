/*
 * MainActivity hosts the Compose UI: it shows a progress indicator until the content has loaded,
 * then renders App. It turns the extras of a launch or new intent into flags on the shared AppVm.
 * App watches those flags (forcePopup, popRequest) and reacts once the NavHost has a back stack:
 * it moves to "today" and, for forcePopup, starts PopupTrigger. The top bar, bottom tabs and
 * NavHost all share one NavHostController, and the top-level moves go through go(), which keeps
 * the stack flat above the start destination.
 */
package de.galrelin.marxversion

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.data.T
import de.galrelin.marxversion.notify.schedule
import de.galrelin.marxversion.popup.PopupTrigger
import de.galrelin.marxversion.readlist.Session
import de.galrelin.marxversion.ui.APP_NAME
import de.galrelin.marxversion.ui.AppVm
import de.galrelin.marxversion.ui.ChapterScreen
import de.galrelin.marxversion.ui.HookedScreen
import de.galrelin.marxversion.ui.LocalOpenHooked
import de.galrelin.marxversion.ui.MarxTheme
import de.galrelin.marxversion.ui.MineScreen
import de.galrelin.marxversion.ui.PlanDetail
import de.galrelin.marxversion.ui.PlansScreen
import de.galrelin.marxversion.ui.ReadScreen
import de.galrelin.marxversion.ui.SettingsScreen
import de.galrelin.marxversion.ui.TodayScreen
import de.galrelin.marxversion.ui.tr

class MainActivity : ComponentActivity() {

    companion object {
        /**
         * Boolean extra. When it is true, openLosung sets forcePopup and then deletes the extra
         * from the intent.
         */
        const val EXTRA_LOSUNG = "losung"
        /**
         * String extra. "losung" requests the popup, "oracle" or "krise" is passed on as
         * popRequest, and any other value is ignored but still removed.
         */
        const val EXTRA_POP = "pop"
    }

    /**
     * The viewModels() delegate scopes AppVm to this activity, so the same instance survives
     * configuration changes and is shared with every screen via App(vm).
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
     * This is called when the running activity receives a fresh intent. It always handles the
     * extras, because no restored state is involved here.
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
        // A null intent makes the comparison null == true, which is false, so nothing happens. An
        // extra that is missing reads as the default false.
        if (i?.getBooleanExtra(EXTRA_LOSUNG, false) == true) {
            vm.forcePopup.value = true
            i.removeExtra(EXTRA_LOSUNG)
        }
        // A null or unknown string matches neither branch, so neither flag changes.
        when (val pop = i?.getStringExtra(EXTRA_POP)) {
            "losung" -> vm.forcePopup.value = true
            "oracle", "krise" -> vm.popRequest.value = pop
        }
        i?.removeExtra(EXTRA_POP)
    }
}


/**
 * Each entry holds a route, an icon and a label. The list order is the bottom bar order, and each
 * route must equal a composable route in the NavHost below, or the tab navigates nowhere.
 */
private val TABS = listOf(
    Triple("today", "☀️", T("Heute", "Today")),
    Triple("plans", "📚", T("Pläne", "Plans")),
    Triple("read", "📖", T("Lesen", "Read")),
    Triple("mine", "☭", T("Mein Kapital", "My Capital")),
)

@Composable
fun App(vm: AppVm) {
    val nav = rememberNavController()
    val st by vm.settings.collectAsStateWithLifecycle()
    val forcePopup by vm.forcePopup.collectAsStateWithLifecycle()
    val back = nav.currentBackStackEntryAsState().value
    val route = back?.destination?.route
    // Notification-Berechtigung auf Android 13+ anfordern, sobald Erinnerungen
    // aktiv sind, und dann den Wecker einplanen.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* nach Ablehnung leise weitermachen */ }
    // POST_NOTIFICATIONS is a runtime permission only from API 33 on. Below that, askNotif does
    // nothing. The lambda is remembered per launcher, so screens receive a stable callback.
    val askNotif: () -> Unit = remember(permLauncher) {
        {
            if (android.os.Build.VERSION.SDK_INT >= 33)
                permLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    // Keyed on Unit, this runs once when App enters composition and reads the settings as they
    // were then. Toggling reminders later does not rerun it here.
    LaunchedEffect(Unit) {
        if (st.notifOn) {
            askNotif()
            schedule(vm.getApplication<Application>(),
                true, st.notifHour, st.notifMinute)
        }
    }
    // The route fills the "chapter/{kap}?v={v}" pattern. For example, kap "3" and v "a" yield
    // "chapter/3?v=a".
    val openChapter: (String, String) -> Unit = remember(nav) {
        { kap, v ->
            nav.navigate("chapter/$kap?v=$v")
        }
    }
    // launchSingleTop prevents a second "hooked" entry when it is already on top.
    val openHooked: () -> Unit = remember(nav) {
        { nav.navigate("hooked") { launchSingleTop = true } }
    }
    // Heute-Tab: zurück nach Heute und den Sprungzähler erhöhen.
    val goToday: () -> Unit = remember(nav, vm) {
        {
            go(nav, "today")
            vm.homeJump.value++
        }
    }
    // Liegt ein Pop-up-Request an, auf Heute wechseln.
    val popReq by vm.popRequest.collectAsStateWithLifecycle()
    // Before the NavHost sets its graph, back is null, so the key back == null makes this rerun
    // once the stack exists. popReq is not cleared here.
    LaunchedEffect(popReq, back == null) {
        if (popReq != null && back != null && route != "today") go(nav, "today")
    }
    // App-Titelzeile: Name/Bild antippen bringt zurück nach Heute.
    CompositionLocalProvider(LocalOpenHooked provides openHooked) {
        Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(APP_NAME, modifier = Modifier.clickable(onClick = goToday)) },
                navigationIcon = {
                    Image(
                        painter = painterResource(R.mipmap.ic_marx_fg),
                        contentDescription = tr("Heute", "Today"),
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(44.dp)
                            .clickable(onClick = goToday),
                    )
                },
                actions = {
                    // Nur im Testmodus.
                    if (st.testMode) {
                        TextButton(onClick = openHooked) { Text("🧪🧒") }
                    }
                    LangButton(st.lang) { vm.setLang(it) }
                    TextButton(onClick = { nav.navigate("settings") { launchSingleTop = true } }) {
                        Text("⚙")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = Color.White,
                ),
            )
        },
        bottomBar = {
            NavigationBar {
                // The Triple is destructured into route, icon and label.
                TABS.forEach { (r, ico, lbl) ->
                    val onTab = remember(r, goToday, nav) {
                        {
                            // The Today tab goes through goToday so that homeJump is bumped even
                            // when "today" is already showing. The other tabs only navigate.
                            if (r == "today") goToday() else go(nav, r)
                        }
                    }
                    NavigationBarItem(
                        selected = route == r,
                        onClick = onTab,
                        icon = { Text(ico) },
                        label = { Text(tr(lbl)) },
                    )
                }
            }
        },
    ) { pad ->
        NavHost(nav, startDestination = "today", modifier = Modifier.padding(pad)) {
            // "today" is the start destination, so go() always pops back to it.
            composable("today") {
                TodayScreen(vm, askNotif, openChapter) { go(nav, "plans") }
            }
            composable("plans") {
                PlansScreen(vm) { id -> nav.navigate("plan/$id") }
            }
            composable("plan/{id}") { entry ->
                val id = entry.arguments?.getString("id")!!
                PlanDetail(vm, id) { go(nav, "today") }
            }
            composable("read") {
                // No v is appended, so the optional v argument of the chapter route arrives as
                // null.
                ReadScreen(vm) { h -> nav.navigate("chapter/$h") }
            }
            composable("chapter/{kap}?v={v}") { entry ->
                val kap = entry.arguments?.getString("kap")!!
                val v = entry.arguments?.getString("v")
                ChapterScreen(vm, kap, v, { h ->
                    nav.navigate("chapter/$h") { popUpTo("chapter/{kap}?v={v}") { inclusive = true } }
                })
            }
            composable("mine") {
                MineScreen(vm, openChapter)
            }
            composable("settings") {
                SettingsScreen(vm, askNotif)
            }
            composable("hooked") {
                // "popup" sets forcePopup, and the effect at the bottom of App then consumes it.
                // "settings" keeps its single-top navigation, and any other destination is treated
                // as a top-level route.
                val onNav = remember(nav, vm) {
                    { dest: String ->
                        if (dest == "popup") {
                            go(nav, "today")
                            vm.forcePopup.value = true
                        } else if (dest == "settings") {
                            nav.navigate("settings") { launchSingleTop = true }
                        } else {
                            go(nav, dest)
                        }
                    }
                }
                HookedScreen(onNav)
            }
        }
    }
    // Erzwungener Pop-up: Flag zurücksetzen, nach Heute wechseln und den
    // Pop-up starten.
    LaunchedEffect(forcePopup, back == null) {
        // Waiting for a non-null back stack entry keeps navigation calls from reaching a NavHost
        // without a graph.
        if (forcePopup && back != null) { // erst wenn der NavHost seinen Graphen hat
            // The flag is cleared first. That change reruns this effect, but the condition is then
            // false, so the popup starts only once per request.
            vm.forcePopup.value = false
            Session.reset()
            if (nav.currentBackStackEntry?.destination?.route != "today") {
                // This returns false when "today" is not on the back stack. In that case the
                // fallback navigates there, restoring saved state and avoiding a duplicate top
                // entry.
                val opened = nav.popBackStack("today", inclusive = false)
                if (!opened) {
                    nav.navigate("today") {
                        restoreState = true
                        launchSingleTop = true
                    }
                }
            }
            // This runs whether or not navigation was needed, so it also fires when "today" is
            // already showing.
            PopupTrigger.start(vm.getApplication<Application>())
        }
    }
    }
}

/** Sprachumschalter: aktueller Code mit Aufklapp-Pfeil, öffnet die
 *  Sprachliste; die aktive Sprache trägt ein ✓. */
@Composable
private fun LangButton(lang: Lang, onPick: (Lang) -> Unit) {
    // This is the local expanded state of the dropdown. It is reset to false on dismiss and on
    // every pick.
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(lang.code, color = Color.White, fontWeight = FontWeight.Bold)
                Icon(
                    painter = painterResource(R.drawable.ic_expand),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White,
                )
            }
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Entries appear in declaration order. ordinal > 1 marks the third and later
            // languages, which get the extra note.
            Lang.entries.forEach { l ->
                DropdownMenuItem(
                    text = {
                        Column {
                            // The four spaces stand in for "✓ " so that the native names line up.
                            Text((if (l == lang) "✓ " else "    ") + l.native)
                            // Ab der dritten Sprache: Hinweis, dass der
                            // Kapital-Volltext englisch bleibt.
                            if (l.ordinal > 1) {
                                val note =
                                    "    " + tr(
                                        "App + Zitate · Kapital-Volltext: Englisch",
                                        "app + quotes · full Capital text: English",
                                    )
                                Text(
                                    note,
                                    color = MaterialTheme.colorScheme.secondary,
                                    fontSize = 11.sp,
                                )
                            }
                        }
                    },
                    onClick = {
                        open = false
                        onPick(l)
                    },
                )
            }
        }
    }
}

/**
 * This pops everything above the start destination, non-inclusively, then pushes the route as
 * single top. For example, the stack today→plans→plan/x becomes today→read after go(nav, "read"),
 * and go(nav, "today") leaves only today.
 */
internal fun go(nav: NavHostController, route: String) {
    nav.navigate(route) {
        // findStartDestination resolves the graph's start node, which is "today" here, even if the
        // start were a nested graph.
        popUpTo(nav.graph.findStartDestination().id)
        launchSingleTop = true
    }
}
