/*
 * Marks each day of the reading chain as read, bridged rest day, or empty.
 */
package de.galrelin.marxversion.logic

enum class Cell { DONE, REST, EMPTY }
