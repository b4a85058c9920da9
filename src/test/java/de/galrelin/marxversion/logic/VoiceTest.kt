/*
 * Plain JVM tests of the audio helpers: reading and writing 16-bit WAV, and mixing, reverb and
 * peak normalising on Pcm sample arrays. Inputs are built byte by byte or as small float arrays,
 * so every expected length and value can be worked out by hand.
 */
package de.galrelin.marxversion.logic

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The rules of Wav (read 16-bit, mono mixdown, header) and Voice (mix, reverb, normalize). */
class VoiceTest {
    @Test
    fun wavReadsStereoPastAPaddedChunk() {
        // A stereo 16-bit file at 8000 Hz with two frames, preceded by a chunk of odd length 3
        // that is padded to 4 bytes.
        val b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(56).put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(2).putInt(8000).putInt(32000).putShort(4).putShort(16)
        b.put("junk".toByteArray()).putInt(3).put(byteArrayOf(1, 2, 3, 0))   // odd length, padded
        b.put("data".toByteArray()).putInt(8).putShort(16384).putShort(-16384).putShort(16384).putShort(16384)
        val p = Wav.read(b.array())
        assertEquals(8000, p.rate)
        // The frames 0.5/-0.5 and 0.5/0.5 average to 0 and 0.5, and 16384/32768 is 0.5, so the
        // reader skipped the pad byte and mixed down to mono.
        assertArrayEquals(floatArrayOf(0f, 0.5f), p.s, 1e-6f)
    }

    @Test(expected = IllegalArgumentException::class)
    fun wavRejectsOtherThan16Bit() {
        val w = Wav.write(Pcm(8000, FloatArray(2)))
        // Byte 34 is the bits-per-sample field (see the offsets below); 8 there must be rejected.
        w[34] = 8
        Wav.read(w)
    }

    @Test
    fun wavWritesHeaderAndClips() {
        val w = Wav.write(Pcm(8000, floatArrayOf(2f, -0.5f)))
        val d = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN)
        // A 44-byte header plus two 2-byte samples; the RIFF size is 48 minus 8.
        assertEquals(48, w.size)
        assertEquals("RIFF" to 40, String(w, 0, 4) to d.getInt(4))
        assertEquals(listOf(1, 1, 8000, 16000, 2, 16), listOf(d.getShort(20).toInt(), d.getShort(22).toInt(), d.getInt(24), d.getInt(28), d.getShort(32).toInt(), d.getShort(34).toInt()))
        assertEquals("data" to 4, String(w, 36, 4) to d.getInt(40))
        // 2f clips to 32767, and -0.5 × 32767 is -16383.5, which is stored as -16383.
        assertEquals(32767 to -16383, d.getShort(44).toInt() to d.getShort(46).toInt())
    }

    @Test
    fun mixShiftsAndScales() {
        val m = mix(listOf(Pcm(1000, floatArrayOf(1f, 1f)) to Layer(1f), Pcm(1000, floatArrayOf(1f)) to Layer(1f, 0.5f, 3)))
        // The second layer starts at sample 3 at half gain, so the output is 4 long and sample 2
        // stays silent.
        assertArrayEquals(floatArrayOf(1f, 1f, 0f, 0.5f), m.s, 0f)
    }

    @Test
    fun reverbAddsPreDelayAndTail() {
        val dry = FloatArray(10) { if (it % 2 == 0) 0.5f else -0.5f }
        val r = reverb(Pcm(1000, dry), Room.LESESAAL)
        // At 1000 Hz, the reading room adds 12 samples of pre-delay and 1200 of tail.
        assertEquals(10 + 12 + 1200, r.s.size)
        assertArrayEquals(dry, r.s.copyOf(10), 0f)   // the wet part starts after the pre-delay
    }

    @Test
    fun normalizeToPeak() {
        // The peak of 0.45 is scaled to 0.9, a factor of 2; a near-silent input comes back as the
        // same instance.
        assertArrayEquals(floatArrayOf(0.2f, -0.9f), normalize(Pcm(1, floatArrayOf(0.1f, -0.45f))).s, 1e-6f)
        val quiet = Pcm(1, floatArrayOf(1e-7f))
        assertSame(quiet, normalize(quiet))
    }
}
