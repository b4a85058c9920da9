/*
 * Shows the reading plans as a list and one plan in detail, both reading the settings flow so the
 * active plan is marked. Tapping a list row passes the plan id to openPlan. PlanDetail looks that
 * id up again in vm.content, offers a start button for a plan that is not active, and lists each
 * day with its verse ids.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.galrelin.marxversion.data.f

/**
 * Lesepläne.
 */
@Composable
fun PlansScreen(vm: AppVm, openPlan: (String) -> Unit) {
    // Collected with lifecycle awareness, so the checkmark updates whenever activePlan changes.
    val s by vm.settings.collectAsStateWithLifecycle()
    LazyColumn(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        item {
            Text(tr("📖 Lesepläne", "📖 Reading plans"), fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 12.dp))
            Gap(4)
        }
        // With a null key, rows are identified by their position rather than by plan id.
        items(vm.content.plans, key = null) { plan ->
            ListItem(
                overlineContent = { Text("${plan.emoji}  ·  ${f(tr("%d Tage", "%d days"), plan.days.size)}", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                headlineContent = { Text(planTitle(plan)) },
                supportingContent = { Text(planDesc(plan)) },
                trailingContent = { if (s.activePlan == plan.id) Text("✔️") },
                modifier = Modifier.clickable { openPlan(plan.id) },
            )
        }
    }
}

@Composable
fun PlanDetail(vm: AppVm, id: String, started: () -> Unit) {
    // An unknown id makes this composable return early and draw nothing.
    val plan = vm.content.plan(id) ?: return
    val s by vm.settings.collectAsStateWithLifecycle()
    LazyColumn(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        item {
            Text("${plan.emoji} ${planTitle(plan)}", fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 12.dp))
            Text(planDesc(plan))
            Gap()
            // An already active plan shows a label instead of the button, so startPlan is offered
            // only for other plans.
            if (s.activePlan == plan.id) {
                Text(tr("✔️ Aktiver Plan", "✔️ Active plan"), color = MaterialTheme.colorScheme.primary)
            } else {
                // vm.startPlan runs before the started callback, so the caller is notified after
                // the plan is started.
                Button(onClick = { vm.startPlan(plan.id); started() }, modifier = Modifier.fillMaxWidth(), content = plansStartButton)
            }
            Gap()
        }
        // Days are iterated by index so the label can be 1-based, for example index 0 shows as day
        // 1.
        items(plan.days.size) { i ->
            val d = plan.days[i]
            // First verse of the day that resolves in the content
            val v = d.verseIds.firstNotNullOfOrNull { id -> vm.content.verse(id) }
            Column(Modifier.padding(vertical = 6.dp)) {
                // Every verse id of the day is listed, including ids that do not resolve.
                Text("${f(tr("Tag %d", "Day %d"), i + 1)} · ${d.verseIds.joinToString(", ")}", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // When no id resolves, the day shows only its header line.
                if (v != null) Text(quoted(verseQuote(v)), fontSize = 13.sp, maxLines = 2)
            }
        }
    }
}
