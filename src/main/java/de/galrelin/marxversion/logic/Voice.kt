package de.galrelin.marxversion.logic

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

/** Sums the parts, each shifted by its layer's delay and scaled by its gain. */
fun mix(parts: List<Pair<Pcm, Layer>>): Pcm {
    // Assumes at least one part and that all parts share the first part's rate.
    val rate = parts.first().first.rate
    // Output length covers the latest-ending part; delays truncate to whole samples, e.g. 10 ms at
    // 44100 Hz gives 441.
    val out = FloatArray(parts.maxOf { (p, l) -> p.s.size + l.delayMs * rate / 1000 })
    parts.forEach { (p, l) ->
        val off = l.delayMs * rate / 1000
        p.s.forEachIndexed { i, s -> out[i + off] += s * l.gain }
    }
    return Pcm(rate, out)
}

/** Schroeder-style reverb: after a pre-delay the dry signal feeds eight damped combs in parallel, then
 *  four allpasses in series. The result is mixed back onto the dry signal. */
fun reverb(p: Pcm, r: Room): Pcm {
    val s = p.rate / 44100f                 // scales the 44.1 kHz delay lengths to this rate
    val pre = r.preMs * p.rate / 1000        // pre-delay in samples
    // Output holds the dry signal, the pre-delay and the tail, e.g. 1 s at 44100 Hz in KIRCHE
    // gives 44100+1543+97020 samples.
    val len = p.s.size + pre + (r.tailS * p.rate).toInt()
    fun comb(len44: Int) = FloatArray(max((len44 * s).toInt(), 1))   // at least one sample, even at very low rates

    val combs = intArrayOf(1116, 1188, 1277, 1356, 1422, 1491, 1557, 1617).map(::comb)
    val cIdx = IntArray(combs.size); val lp = FloatArray(combs.size)      // comb positions and damping filter states
    val aps = intArrayOf(556, 441, 341, 225).map(::comb)
    val aIdx = IntArray(aps.size)

    val wet = FloatArray(len)
    for (n in 0 until len) {
        val x = if (n - pre in p.s.indices) p.s[n - pre] else 0f
        var y = 0f
        for (i in combs.indices) {         // parallel damped combs
            val b = combs[i]; val out = b[cIdx[i]]
            lp[i] = out * (1f - r.damp) + lp[i] * r.damp
            b[cIdx[i]] = x + lp[i] * r.fb
            // Each comb is a ring buffer; the index wraps at its own length.
            cIdx[i] = (cIdx[i] + 1) % b.size
            y += out
        }
        for (i in aps.indices) {            // allpasses in series
            // Allpass with gain 0.5: output is the stored sample minus input, feedback adds half
            // the stored sample.
            val b = aps[i]; val v = b[aIdx[i]]; val out = -y + v; b[aIdx[i]] = y + 0.5f * v
            aIdx[i] = (aIdx[i] + 1) % b.size; y = out
        }
        wet[n] = y
    }
    // The floor on the wet rms avoids dividing by zero when the reverb output is silent.
    val g = r.wet * rms(p.s) / max(rms(wet), 1e-9f)   // wet level relative to the dry signal's rms
    return Pcm(p.rate, FloatArray(len) { (if (it < p.s.size) p.s[it] else 0f) + g * wet[it] })
}

/** Root mean square. */
fun rms(x: FloatArray): Float {
    if (x.isEmpty()) return 0f
    var q = 0.0                             // sum kept in double
    for (v in x) q += (v * v).toDouble()
    return sqrt(q / x.size).toFloat()
}

/** Scales so the loudest sample reaches `peak`; near-silence is returned unchanged. */
fun normalize(p: Pcm, peak: Float = 0.9f): Pcm {
    val m = p.s.fold(0f) { acc, v -> max(acc, abs(v)) }
    return if (m < 1e-6f) p else Pcm(p.rate, p.s.map { it * peak / m }.toFloatArray())
}

/** Renders the passes: mix by layers, reverb in the room, normalize. */
fun holy(passes: List<Pcm>, h: Holy): Pcm = normalize(reverb(mix(passes zip h.layers), h.room))
