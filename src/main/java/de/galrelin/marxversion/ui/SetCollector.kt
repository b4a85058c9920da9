/*
 * Turns each emitted list into a set before passing it on, dropping duplicates but keeping
 * first-seen order.
 */
package de.galrelin.marxversion.ui

import kotlinx.coroutines.flow.FlowCollector

class SetCollector(private val collector: FlowCollector<Set<String>>) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) = collector.emit(value.toSet())
}
