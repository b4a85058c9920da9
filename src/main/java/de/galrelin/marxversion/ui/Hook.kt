/*
 * Holds a fixed pair of explanatory texts for each engagement pattern the app uses, and each pair
 * is built by passing two string literals to T. Nothing here is computed or changes at runtime.
 * HookNote reads an entry's txt and displays it. Adding a pattern therefore means adding an entry
 * and passing it to HookNote where the note should appear. Both literals of an entry should be
 * edited together so the languages stay in step.
 */
package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.T

/** Erklärtexte (de, en) zu den Verhaltensmustern, die die App an der jeweiligen Stelle einsetzt. */
enum class Hook(val txt: Pair<String, String>) {
    /**
     * The reader count 34 is part of the literal, so this note shows 34 no matter how many people
     * actually read along.
     */
    SOCIAL(
        T(
            "🪝 Belohnung des Stammes + Social Proof (Hooked Kap. 4) — „34 lesen mit“ macht " +
                "dich zum Teil einer Bewegung. Proletarier aller Länder, lest mit!",
            "🪝 Reward of the tribe + social proof (Hooked ch. 4) — “34 reading along” makes " +
                "you part of a movement. Readers of all countries, unite!"
        )
    ),
    /**
     * Explains the unpredictable choice of verse. Like every entry it carries only strings, so
     * choosing the matching entry is up to whoever calls HookNote.
     */
    VARIABLE(
        T(
            "🪝 Variable Belohnung (Hooked Kap. 4) — du weißt nie, welcher Vers kommt. Genau " +
                "deshalb kommst du wieder. Spielautomat, aber mit Bart.",
            "🪝 Variable reward (Hooked ch. 4) — you never know which verse comes next. That's " +
                "why you come back. A slot machine, but bearded."
        )
    ),
    /**
     * Frames the reading streak as accumulated attention. SABBATH describes the rest-day exception
     * to this same chain.
     */
    STREAK(
        T(
            "🪝 Endowed Progress + Kette (Hooked Kap. 3) — dein Streak ist akkumulierte " +
                "Aufmerksamkeit. Wer hier wohl den Mehrwert einstreicht?",
            "🪝 Endowed progress + chain (Hooked ch. 3) — your streak is accumulated attention. " +
                "Guess who pockets the surplus value?"
        )
    ),
    /**
     * Cites the same car-wash study and 82 % figure as STAMPS, so a change to the figure in one
     * entry should be repeated in the other.
     */
    ENDOWED(
        T(
            "🪝 Endowed Progress — 2 Kapitel geschenkt, damit du dich näher am Ziel fühlst " +
                "(Autowaschkarten-Studie: +82 % Abschluss).",
            "🪝 Endowed progress — 2 chapters for free so you feel closer to the goal " +
                "(car-wash card study: +82 % completion)."
        )
    ),
    /**
     * Treats every highlight the user makes as labour stored in the app, which makes the app more
     * valuable to that user.
     */
    INVESTMENT(
        T(
            "🪝 Investment / IKEA-Effekt (Hooked Kap. 5) — jede Markierung macht die App für " +
                "dich wertvoller. Deine Arbeit, vergegenständlicht.",
            "🪝 Investment / IKEA effect (Hooked ch. 5) — every highlight makes the app more " +
                "valuable to you. Your labour, objectified."
        )
    ),
    /**
     * Describes the daily verse as an external trigger. WIDGET describes the variant of this
     * trigger that the app owns itself.
     */
    TRIGGER(
        T(
            "🪝 Externer Trigger (Hooked Kap. 2) — die tägliche Losung. Ziel: " +
                "irgendwann brauchst du sie nicht mehr, weil dich der Chef von allein erinnert.",
            "🪝 External trigger (Hooked ch. 2) — the daily verse. Goal: one day you won't need " +
                "it, because your boss reminds you without any app."
        )
    ),
    /**
     * Says the verse fits the reader because it is vague, and compares it to horoscopes.
     */
    FORER(
        T(
            "🪝 Forer-Effekt — der Vers ist vage genug, um genau auf dich zu passen. Funktioniert " +
                "bei Horoskopen, Bibeln und Marx.",
            "🪝 Forer effect — the verse is vague enough to fit you exactly. Works for " +
                "horoscopes, bibles and Marx."
        )
    ),
    /**
     * Counts sharing both as a self-disclosure reward for the reader and as free advertising for
     * the app.
     */
    SHARE(
        T(
            "🪝 Teilen = Humblebrag (Hooked Kap. 7) — Selbstoffenbarung belohnt das " +
                "Gehirn. Und wirbt nebenbei gratis für die App.",
            "🪝 Sharing = humblebrag (Hooked ch. 7) — self-disclosure rewards the brain. " +
                "And advertises the app for free."
        )
    ),
    /**
     * Describes a teaser for the next day that is set in advance, like a cliffhanger.
     */
    NEXT(
        T(
            "🪝 Nächsten Trigger laden (Hooked Kap. 5) — der Teaser für morgen ist schon " +
                "gesetzt. Cliffhanger, aber mit Mehrwert.",
            "🪝 Loading the next trigger (Hooked ch. 5) — tomorrow's teaser is already set. " +
                "A cliffhanger, but with surplus value."
        )
    ),
    /**
     * Describes a reward shown on opening, before any reading, following the order of gift first
     * and work second.
     */
    POPUP(
        T(
            "🪝 Belohnung beim Öffnen (Hooked Kap. 4) — erst das Geschenk, dann die Arbeit. " +
                "So macht's auch die Bibel-App.",
            "🪝 Reward on open (Hooked ch. 4) — first the gift, then the work. That's what " +
                "the Bible App does too."
        )
    ),
    /**
     * Worked example from the text: a card with 10 fields and 2 stamped in advance leaves 8 to
     * fill, the same as a blank 8-field card. The text still reports 82 % more completed cards for
     * the first kind.
     */
    STAMPS(
        T(
            "🪝 Endowed Progress (Hooked Kap. 3) — 2 Stempel geschenkt. Autowaschkarten-" +
                "Studie: 10 Felder mit 2 Gratis-Stempeln ➡ 82 % mehr volle Karten als 8 " +
                "leere Felder. Gleiche Arbeit, anderes Gefühl.",
            "🪝 Endowed progress (Hooked ch. 3) — 2 stamps for free. Car-wash study: 10 " +
                "fields with 2 free stamps ➡ 82 % more full cards than 8 blank fields. " +
                "Same work, different feeling."
        )
    ),
    /**
     * Per the text, 1 rest day per week keeps the chain intact, so six reading days plus one
     * skipped day still count as unbroken.
     */
    SABBATH(
        T(
            "🪝 Autonomie statt Kettenangst (Hooked Kap. 4) — 1 Ruhetag pro Woche bricht " +
                "die Kette nicht. Wer um seinen Streak zittert, liest aus Pflicht statt aus " +
                "Lust — und hört irgendwann ganz auf.",
            "🪝 Autonomy instead of chain anxiety (Hooked ch. 4) — 1 rest day per week doesn't " +
                "break the chain. Whoever trembles for their streak reads out of duty, not " +
                "desire — and eventually quits."
        )
    ),
    /**
     * Colours and greeting follow the time of day, which anchors use to coffee, the lunch break
     * and the end of work.
     */
    DAYTIME(
        T(
            "🪝 Routine-Anker (Hooked Kap. 2) — Farben + Gruß wechseln mit der Tageszeit, wie " +
                "bei Insight Timer. Die App klebt sich an Kaffee, Mittagspause und Feierabend.",
            "🪝 Routine anchor (Hooked ch. 2) — colours + greeting change with the time of day, " +
                "like Insight Timer. The app sticks itself to coffee, lunch break and clocking out."
        )
    ),
    /**
     * Describes a special motif on holidays. The anecdote about a holiday push being shared is
     * part of the literal in both languages.
     */
    FEAST(
        T(
            "🪝 Kalender-Belohnung (Hooked Kap. 7) — an Feiertagen ein Sondermotiv. YouVersion " +
                "hatte Angst vor der „Frohe Weihnachten“-Push. Stattdessen haben die Leute sie " +
                "gescreenshottet und geteilt.",
            "🪝 Calendar reward (Hooked ch. 7) — a special motif on holidays. YouVersion " +
                "feared its “Merry Christmas” push. Instead people screenshotted and shared it."
        )
    ),
    /**
     * A single verse already counts as a reading day, which keeps the required action as small as
     * possible.
     */
    TINY(
        T(
            "🪝 Fähigkeit vor Motivation (Hooked Kap. 3, B = MAT) — ein einziger Vers zählt " +
                "schon als Lesetag. Je kleiner die Handlung, desto öfter passiert sie.",
            "🪝 Ability before motivation (Hooked ch. 3, B = MAT) — a single verse already counts " +
                "as a reading day. The smaller the action, the more often it happens."
        )
    ),
    /**
     * Describes the home-screen widget as a trigger the app owns, so no push is needed. The figure
     * of 80 views a day comes from the text itself.
     */
    WIDGET(
        T(
            "🪝 Eigener externer Trigger (Hooked Kap. 2) — das Widget sitzt auf dem " +
                "Homescreen, den du 80× am Tag siehst. Kein Push nötig: der Vers wartet einfach.",
            "🪝 Owned external trigger (Hooked ch. 2) — the widget sits on the home screen you " +
                "look at 80× a day. No push needed: the verse just waits."
        )
    ),
}
