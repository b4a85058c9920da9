/*
 * Exposes a list flow as a set flow. Each upstream list is deduplicated by SetCollector only while
 * this flow is collected.
 */
package de.galrelin.marxversion.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SetFlow(private val flow: Flow<List<String>>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) = flow.collect(SetCollector(collector))
}
