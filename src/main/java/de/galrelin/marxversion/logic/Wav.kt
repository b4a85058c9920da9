/*
 * Converts between WAV bytes and Pcm: read walks the RIFF chunks, takes the format from "fmt " and
 * decodes the first "data" chunk into channel-averaged floats; write emits a fixed 44-byte header,
 * then clamped 16-bit samples.
 */
package de.galrelin.marxversion.logic

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Minimal WAV support: reads 16-bit PCM (mixed down to mono), writes 16-bit mono. */
object Wav {
    /**
     * A "fmt " chunk must precede "data", or rate stays 0 and the require fails.
     */
    fun read(b: ByteArray): Pcm {
        require(b.size >= 12 && String(b, 0, 4, Charsets.US_ASCII) == "RIFF" && String(b, 8, 4, Charsets.US_ASCII) == "WAVE") { "not a wav" }
        val d = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
        var p = 12; var rate = 0; var ch = 1; var bits = 16
        while (p + 8 <= b.size) {
            val id = String(b, p, 4, Charsets.US_ASCII); val len = d.getInt(p + 4)
            if (id == "fmt ") { ch = d.getShort(p + 10).toInt(); rate = d.getInt(p + 12); bits = d.getShort(p + 22).toInt() }
            if (id == "data") {
                require(bits == 16 && rate > 0 && ch > 0) { "need 16-bit pcm" }
                // A non-positive or overlong data length falls back to the bytes left in the
                // buffer.
                val bytes = if (len <= 0 || p + 8L + len > b.size) b.size - (p + 8) else len
                // A trailing partial frame is dropped, e.g. 10 bytes in stereo give 2 frames.
                val frames = bytes / 2 / ch
                return Pcm(rate, FloatArray(frames) { f ->             // channels are averaged into one
                    var s = 0f; for (c in 0 until ch) s += d.getShort(p + 8 + (f * ch + c) * 2) / 32768f; s / ch
                })
            }
            if (len < 0 || p + 8L + len > b.size) break
            p += 8 + len + (len and 1)     // chunks are padded to an even size
        }
        error("wav: no data chunk")
    }

    fun write(p: Pcm): ByteArray {
        val out = ByteBuffer.allocate(44 + p.s.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        fun tag(s: String) { out.put(s.toByteArray(Charsets.UTF_8)) }
        // RIFF size is the 44-byte header minus its first 8 bytes, plus the sample data.
        tag("RIFF"); out.putInt(36 + p.s.size * 2); tag("WAVE")
        tag("fmt "); out.putInt(16).putShort(1).putShort(1).putInt(p.rate).putInt(p.rate * 2).putShort(2).putShort(16)
        tag("data"); out.putInt(p.s.size * 2)
        // Clamping keeps overshoot from wrapping; 1f becomes 32767.
        p.s.forEach { out.putShort((it.coerceIn(-1f, 1f) * 32767).toInt().toShort()) }
        return out.array()
    }
}
