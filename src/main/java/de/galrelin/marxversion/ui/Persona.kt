/*
 * Defines voice personas, each pairing a two-language label with pitch and rate factors. Four of
 * them also carry a Holy made of layers and a Room. The function of turns a stored name back into
 * a persona.
 */
package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.T
import de.galrelin.marxversion.logic.Holy
import de.galrelin.marxversion.logic.Layer
import de.galrelin.marxversion.logic.Room

/** Marx's alter egos — each with its own label, pitch, rate and optional room echo. */
enum class Persona(val label: Pair<String, String>, val pitch: Float, val rate: Float,
                   val holy: Holy? = null) {
    GOTTVATER(T("☭☁️ Gottvater Marx", "☭☁️ God the Father Marx"), 0.60f, 0.74f,
        Holy(listOf(Layer(0.60f), Layer(0.35f, 0.7f, 18)), Room.KIRCHE)),
    GOTT(T("☁️ Gott (Kathedrale)", "☁️ God (cathedral)"), 0.45f, 0.70f,
        Holy(listOf(Layer(0.4f), Layer(0.8f, 0.55f, 25), Layer(1.3f, 0.25f, 45)), Room.KATHEDRALE)),
    MARX(T("📚 Marx im Lesesaal", "📚 Marx in the reading room"), 0.62f, 0.76f,
        Holy(listOf(Layer(0.62f)), Room.LESESAAL)),
    PFARRER(T("⛪ Pfarrer", "⛪ Pastor"), 0.78f, 0.82f,
        Holy(listOf(Layer(0.78f)), Room.KIRCHE)),
    /**
     * Neutral pitch and rate of 1.0 with no Holy, so this persona has no layers and no room.
     */
    NORMAL(T("🙂 Nüchtern", "🙂 Sober"), 1.0f, 1.0f),
    MASCHINE(T("🤖 Maschinerie (Kap. 13)", "🤖 Machinery (ch. 13)"), 1.5f, 1.2f);

    companion object {
        /**
         * The lookup matches the exact enum name, so any unknown or empty name falls back to
         * GOTTVATER instead of failing.
         */
        fun of(name: String) = entries.find { it.name == name } ?: GOTTVATER
    }
}
