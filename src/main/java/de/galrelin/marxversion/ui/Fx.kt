/*
 * Shows three short full-screen Compose effects in a dialog window that takes over touch input:
 * falling confetti, a flashing word with vibration, and a swooshing glyph followed by fading
 * copies of itself. Each effect drives one Animatable linearly from 0 to 1 inside a
 * LaunchedEffect(Unit) and derives every frame from that progress. When the animation finishes,
 * the effect calls the latest onDone. Overlay hosts all three effects and clears the dialog's
 * window dim. buzz handles vibration across API levels, and ShakeDetector reports accelerometer
 * shakes while it is in the composition.
 */
package de.galrelin.marxversion.ui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.compose.material3.Text
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/* ═════════════════════════════════════════════════════════════════════════
 *  Eigene Composable-FX: Fenster-schluckendes Overlay, Konfetti, Krise, Sichel
 * ═════════════════════════════════════════════════════════════════════════ */

data class Bit(
    val x: Float,
    val speed: Float,
    val drift: Float,
    val spin: Float,
    val color: Color,
    val w: Float,
)

/**
 * Palette of five colors; each confetti piece picks one at random.
 */
private val CONFETTI = listOf(0xFFB3261E, 0xFFE8B931, 0xFFFFFFFF, 0xFFF29E4C, 0xFF2B1B4F)
    .map { Color(it) }

/**
 * Each piece falls by speed × 1.3 × screen height over the run, so not every piece leaves the
 * screen: on a 1000 px screen, speed 1.0 ends at y = 1260 but speed 0.6 ends at y = 740.
 */
@Composable
fun Confetti(onDone: () -> Unit) {
    // onDone per rememberUpdatedState + LaunchedEffect(Unit), damit der Effekt nur einmal startet
    val currentOnDone by rememberUpdatedState(onDone)
    // The progress is remembered so that recomposition neither resets nor recreates the running
    // animation.
    val t = remember { Animatable(0f) }
    // The pieces are randomized once. x is a fraction of the width, speed ranges from 0.6 to 1.5,
    // drift from -0.5 to 0.5, spin covers ±360° over the whole run, and w is 8–18 px, with height
    // 2w.
    val bits = remember {
        List(110) {
            Bit(
                x = Random.nextFloat(),
                speed = 0.6f + Random.nextFloat() * 0.9f,
                drift = Random.nextFloat() - 0.5f,
                spin = Random.nextFloat() * 720f - 360f,
                color = CONFETTI.random(),
                w = 8f + Random.nextFloat() * 10f,
            )
        }
    }
    // animateTo suspends for the full 1800 ms, then onDone runs. If the effect leaves composition
    // first, the coroutine is cancelled and onDone is never reached.
    LaunchedEffect(Unit) {
        t.animateTo(1f, tween(1800, easing = LinearEasing))
        currentOnDone()
    }
    // kein Scrim – der Inhalt darunter bleibt erkennbar (nur Input wird für 1,8 s geschluckt)
    Overlay {
        // Reading t.value in the draw lambda redraws the canvas on every animation frame without
        // recomposing.
        Canvas(Modifier.fillMaxSize()) {
            bits.forEach { b ->
                val y = -40f + t.value * size.height * 1.3f * b.speed
                // Drift adds at most ±100 px of sideways travel, reached at t = 1.
                val x = b.x * size.width + b.drift * 200f * t.value
                val rot = b.spin * t.value
                // The piece rotates about its own anchor point; the rect spans x ± w/2
                // horizontally and y - w to y + w vertically.
                withTransform({ rotate(rot, Offset(x, y)) }) {
                    drawRect(b.color, Offset(x - b.w / 2, y - b.w), Size(b.w, b.w * 2f))
                }
            }
        }
    }
}

@Composable
private fun Overlay(content: @Composable () -> Unit) {
    // Overlay über alles legen – aber OHNE eigenen Scrim-Fill: nur das schluckt Touch, das Fenster
    // bleibt sonst optisch lesbar. Dialog-Fenster ist ohnehin touch-modal.
    // Dialog besitzt seinen EIGENEN Window-Dim (DialogProperties hat kein Dim-Flag) → den am
    // Dialog-Window auf 0 setzen, damit wirklich nur Konfetti/Text/Swoosh sichtbar bleiben.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        (LocalView.current.parent as? DialogWindowProvider)?.window?.setDimAmount(0f)
        // The dim is cleared on each composition of the dialog content, before the effect itself
        // is drawn.
        content()
    }
}

@Composable
fun KriseFlash(onDone: () -> Unit) {
    // onDone per rememberUpdatedState + LaunchedEffect(Unit)
    val currentOnDone by rememberUpdatedState(onDone)
    val lang = LocalLang.current
    val ctx = LocalContext.current
    // kriseWord supplies the text for the current LocalLang value.
    val word = kriseWord(lang)
    val t = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // The waveform starts after a 0 ms delay and alternates on/off durations in ms: 120 on, 60
        // off, 120 on, 60 off, 300 on. The -1 means no repeat. The call does not wait for the
        // vibration, so the animation starts right away.
        buzz(ctx, longArrayOf(0, 120, 60, 120, 60, 300))
        t.animateTo(1f, tween(1400, easing = LinearEasing))
        currentOnDone()
    }
    Overlay {
        val p = t.value
        // sin(3πp) is positive only for p in 0–1/3 and 2/3–1; the clamp gives two red pulses with
        // a gap between them. At p = 1/6, pulse = 1 and bgAlpha = 0.85 × 0.933 ≈ 0.79.
        val pulse = sin(p * PI * 3).toFloat().coerceAtLeast(0f)
        val bgAlpha = pulse * 0.85f * (1f - p * 0.4f)
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0xFFD50000).copy(alpha = bgAlpha)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                word, color = Color.White, fontSize = 56.sp, fontWeight = FontWeight.Black,
                modifier = Modifier.graphicsLayer {
                    // The scale rises linearly from 0 to 1.4 over the first 15%, then shrinks by
                    // 0.5 per unit of progress, ending near 0.975 at p = 1.
                    val s = if (p < 0.15f) (p / 0.15f) * 1.4f else 1.4f - (p - 0.15f) * 0.5f
                    scaleX = s; scaleY = s
                    // The jitter amplitude shrinks with (1 - p), so the shake dies out by the end.
                    translationX = sin(p * 70f) * 28f * (1f - p)
                    rotationZ = sin(p * 40f) * 6f * (1f - p)
                    // Fades out over the last 20%; for example, p = 0.9 gives alpha 0.5.
                    alpha = if (p > 0.8f) (1f - p) / 0.2f else 1f
                }
            )
        }
    }
}

@Composable
fun SickleSwoosh(onDone: () -> Unit) {
    // onDone per rememberUpdatedState + LaunchedEffect(Unit)
    val currentOnDone by rememberUpdatedState(onDone)
    val t = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        t.animateTo(1f, tween(1900, easing = LinearEasing))
        currentOnDone()
    }
    Overlay {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The constraints are in pixels, the same unit that the graphicsLayer translations
            // use.
            val w = constraints.maxWidth.toFloat()
            val h = constraints.maxHeight.toFloat()
            // Nachzieh-Schatten zuerst, die eigentliche Sichel (i == 0) zuletzt obenauf
            for (i in 6 downTo 0) {
                // Each trailing copy lags 0.022 of progress behind the next; the last copy (i = 6)
                // trails by 0.132, and its negative frames clamp to the start pose.
                val frame = t.value - i * 0.022f
                val pose = sickleSwooshFrame(w, h, frame)
                Text(
                    "☭",
                    fontSize = 56.sp,
                    color = if (i == 0) Color(0xFFE53935) else Gold,
                    modifier = Modifier.graphicsLayer {
                        // Offsets of 0.35 and 0.6 times the font size in px move the glyph so that
                        // the pose point falls on it rather than on its top-left corner.
                        translationX = pose[0] - 56.sp.toPx() * 0.35f
                        translationY = pose[1] - 56.sp.toPx() * 0.6f
                        scaleX = pose[2]; scaleY = pose[2]
                        rotationZ = pose[3]
                        // Trail opacity falls from about 0.39 for i = 1 to about 0.06 for i = 6,
                        // on top of the pose alpha.
                        alpha = pose[4] * (if (i == 0) 1f else (1f - i / 7f) * 0.45f)
                    }
                )
            }
        }
    }
}

/** Sichel-Swoosh: 3 Phasen – Einlauf von unten, weiter Bogen über den Bildschirm, dann drehen,
 *  schrumpfen und ausblenden. Liefert [x, y, scale, rotationZ, alpha]. */
private fun sickleSwooshFrame(w: Float, h: Float, f: Float): FloatArray {
    // The clamp keeps lagging trail frames in phase 1 and stops overshoot past the final pose.
    val p = f.coerceIn(0f, 1f)
    val cx = w / 2
    val midY = h * 0.42f

    // Phase 1 (0–0,20): von unten hochfahren und anwachsen
    if (p < 0.20f) {
        val q = p / 0.20f
        // Quadratic ease-out: q = 0.5 gives e = 0.75, so the rise slows as it nears midY.
        val e = 1f - (1f - q) * (1f - q)
        val y = lerpF(h * 0.85f, midY, e)
        val s = lerpF(0.4f, 2.0f, e)
        return floatArrayOf(cx, y, s, 0f, 1f)
    }

    // Phase 2 (0,20–0,85): weit ausschwingender Bogen über den ganzen Bildschirm
    if (p < 0.85f) {
        // q runs from 0 to 1 across phase 2 (p from 0.20 to 0.85).
        val q = (p - 0.20f) / 0.65f
        val ang = q * (5f * PI.toFloat())
        // The radius is zero at both ends of the phase and peaks at 0.38w at q = 0.5, so the path
        // starts and ends at (cx, midY), where phases 1 and 3 also sit.
        val r = w * 0.38f * sin(q * PI.toFloat())
        val x = cx + r * sin(ang)
        // Vertical travel is squashed to 45% of the radius, which flattens the loops into
        // ellipses.
        val y = midY + r * cos(ang) * 0.45f
        // At the end of phase 2 ang is 5π, so the scale is 0.8 and the turn 900°; phase 3 starts
        // from both.
        val s = 2.0f * (0.75f + 0.35f * cos(ang))
        // 5π × 57.3 ≈ 900, the turn that phase 3 continues from.
        val rot = ang * 57.3f
        return floatArrayOf(x, y, s, rot, 1f)
    }

    // Phase 3 (0,85–1,0): in der Mitte drehen, schrumpfen und ausblenden
    val q = (p - 0.85f) / 0.15f
    // Over phase 3 the scale goes from 0.8 to 0, the rotation from 900° to 1260°, and the alpha
    // from 1 to 0.
    val s = 0.8f * (1f - q)
    return floatArrayOf(cx, midY, s, 900f + q * 360f, 1f - q)
}

// Lineare Interpolation zwischen a und b
private fun lerpF(a: Float, b: Float, t: Float) = a + (b - a) * t

/** Zentraler Vibrations-Helfer – API-Switch + runCatching. */
fun buzz(ctx: Context, pattern: LongArray) {
    // VibratorManager exists only from API 31 (S); older devices use the Vibrator service
    // directly.
    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        ctx.getSystemService(VibratorManager::class.java)?.defaultVibrator
    } else {
        @Suppress("DEPRECATION") ctx.getSystemService(Vibrator::class.java)
    }
    // A null vibrator is skipped, and any exception from vibrate, such as a missing VIBRATE
    // permission, is swallowed.
    runCatching { vibrator?.vibrate(VibrationEffect.createWaveform(pattern, -1)) }
}

/** Shake-Detektor → ruft [onShake] auf. */
@Composable
fun ShakeDetector(onShake: () -> Unit) {
    val ctx = LocalContext.current
    // The State holder lets a listener created once always call the newest onShake.
    val latest = rememberUpdatedState(onShake)
    DisposableEffect(Unit) {
        // Keyed on Unit, the listener is registered once per composition lifetime; a later change
        // of ctx does not re-register it.
        val sm = ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val listener = object : SensorEventListener {
            private var last = 0L
            override fun onSensorChanged(e: SensorEvent) {
                // Acceleration magnitude in units of g; a device at rest reads about 1.
                val g = sqrt(e.values[0] * e.values[0] + e.values[1] * e.values[1] + e.values[2] * e.values[2]) / SensorManager.GRAVITY_EARTH
                val now = System.currentTimeMillis()
                // A shake needs more than 2.7 g and at least 1.5 s since the last one. Because
                // last starts at 0, the first qualifying shake always fires.
                if (g > 2.7f && now - last > 1500) {
                    last = now
                    latest.value()
                }
            }
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        // Without an accelerometer nothing is registered, but onDispose still calls
        // unregisterListener.
        if (accel != null) sm.registerListener(listener, accel, SensorManager.SENSOR_DELAY_UI)
        onDispose { sm.unregisterListener(listener) }
    }
}
