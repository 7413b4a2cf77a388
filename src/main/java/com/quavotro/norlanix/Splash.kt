/*
 * Plays a one-shot intro animation and then calls onFinished. A single Animatable drives a linear
 * progress p from 0 to 1. Every visual is derived from p by cutting it into phase windows with seg
 * and shaping each window with an easing curve. A Canvas draws the tokens spiralling inward and
 * the sonar rings. A BoxWithConstraints lays the logo and text over the Canvas, and both place
 * their centre at 42% of the height. Because p is read during composition, each animation frame
 * recomposes and redraws everything.
 */
package com.quavotro.norlanix

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

// Orden e iconos de las figuras que "vuelan desde atrás" hacia el logo.
private val SPLASH_KINDS = listOf(
    ItemKind.APP, ItemKind.IMAGE, ItemKind.VIDEO, ItemKind.AUDIO, ItemKind.DOCUMENT,
    ItemKind.IMAGE, ItemKind.APP, ItemKind.AUDIO, ItemKind.VIDEO, ItemKind.DOCUMENT,
    ItemKind.IMAGE, ItemKind.APP, ItemKind.VIDEO, ItemKind.DOCUMENT,
)

// Progreso remapeado por tramo: devuelve 0→1 mientras 'p' está entre [a,b], y se clampa fuera.
private fun seg(p: Float, a: Float, b: Float): Float = ((p - a) / (b - a)).coerceIn(0f, 1f)
/**
 * At x = 0.5 this gives 0.875, so it moves fast at first and settles gently.
 */
private fun easeOutCubic(x: Float): Float = (1f - (1f - x).pow(3))
/**
 * Starts slowly and speeds up, so tokens accelerate as they reach the centre.
 */
private fun easeInCubic(x: Float): Float = x * x * x
/**
 * Overshoots before settling: it is 0 at x = 0, peaks near 1.10 around x ≈ 0.58 and ends at 1, so
 * ringFill briefly exceeds full.
 */
private fun easeOutBack(x: Float): Float { val c1 = 1.70158f; val c3 = c1 + 1f; return 1f + c3 * (x - 1f).pow(3) + c1 * (x - 1f).pow(2) }

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    val raw = remember { Animatable(0f) }

    LaunchedEffect(Unit) {
        // Linear easing keeps p proportional to elapsed time, so each window maps straight to
        // milliseconds, e.g. 0.40 ≈ 1080 ms.
        raw.animateTo(1f, tween(2700, easing = LinearEasing))
        // Holds the finished frame for 250 ms before handing off.
        delay(250)
        // If the composable leaves composition earlier, the effect's coroutine is cancelled and
        // this call is never reached.
        onFinished()
    }

    val p = raw.value // 0 → 1 a lo largo de toda la secuencia
    // Tiempos de cada fase (proporción sobre el total de 2.7s):
    //   0.0–0.4  figuras vuelan desde el fondo hacia el logo
    //   0.4–0.7  el aro se completa y se libera un pulso expansivo
    //   0.5–0.7  el logo aparece
    //   0.64–0.9 aparece el texto
    val ringFill = easeOutBack(seg(p, 0.40f, 0.58f))       // aro relleno
    // A linear ramp that starts just as the ring-fill window ends.
    val pulseSpr = seg(p, 0.58f, 0.72f)                    // pulso del logo
    val logoAlpha = easeOutCubic(seg(p, 0.50f, 0.70f))     // logo fade-in
    val titleA = easeOutCubic(seg(p, 0.64f, 0.82f))        // "MC ShareIt" slide-up
    val tagA = easeOutCubic(seg(p, 0.72f, 0.90f))          // tagline slide-up

    AppBackground {
        // ── Figuras que convergen desde atrás, en espiral hasta el logo ──
        Canvas(Modifier.fillMaxSize()) {
            val cx = size.width / 2f
            val cy = size.height * 0.42f
            val maxR = size.maxDimension * 0.62f
            val token = 26.dp.toPx()
            SPLASH_KINDS.forEachIndexed { i, k ->
                val s = easeInCubic(seg(p, 0.02f + i * 0.018f, 0.40f + i * 0.006f)) // acelera al final
                // Each token i gets a staggered window: i = 0 runs from 0.02 to 0.40 and i = 13
                // from 0.254 to 0.478. Outside its window the token is not drawn, so it stays
                // hidden before launch and vanishes on arrival.
                if (s <= 0f || s >= 1f) return@forEachIndexed
                // Tokens start about 25.7° apart (360/14), and each sweeps a further 150° as it
                // closes in, which draws the spiral.
                val angle = Math.toRadians((i * (360f / SPLASH_KINDS.size) + s * 150f).toDouble()) // espiral
                // The distance falls linearly in s, from maxR down to 0 at the centre.
                val r = (1f - s) * maxR
                val pos = Offset(cx + cos(angle).toFloat() * r, cy + r * sin(angle).toFloat())
                val scale = 1f - 0.65f * s          // se encoge al acercarse
                // The token stays fully opaque until s = 0.82; for example, s = 0.91 gives a =
                // 0.5.
                val a = 1f - seg(s, 0.82f, 1f)      // se desvanece al impactar
                val c = kindColor(k)
                // The halo reaches 1.8 token radii, and its gradient fades to transparent at that
                // same radius.
                drawCircle(Brush.radialGradient(listOf(c.copy(alpha = 0.45f * a), Color.Transparent), pos, radius = 1.8f * token * scale), radius = 1.8f * token * scale, center = pos)
                drawCircle(c.copy(alpha = a), radius = token * scale, center = pos)
                // The glyph box is 1.05 token radii wide, and the offset centres it on pos.
                val g = 1.05f * token * scale
                drawGlyph(kindGlyph(k), Color.White.copy(alpha = a), Offset(pos.x - g / 2f, pos.y - g / 2f), g, 2.2f)
            }
            // Pulso sonar expansivo alrededor del logo.
            val pulseT = seg(p, 0.40f, 0.70f)
            // Rings are drawn only while p is strictly between 0.40 and 0.70.
            if (pulseT > 0f && pulseT < 1f) repeat(2) { i ->
                val t = (pulseT - i * 0.18f).coerceIn(0f, 1f)
                // The second ring lags 0.18 behind, so it is skipped until pulseT passes 0.18 and
                // reaches only t = 0.82 before the rings stop.
                if (t <= 0f) return@repeat
                val r = 60.dp.toPx() + t * size.minDimension * 0.55f
                // As t goes from 0 to 1, the ring grows outward from 60 dp by 55% of the shorter
                // side. It also fades from alpha 0.55 and thins from 3.5 dp to 0.5 dp.
                drawCircle(Mc.sky.copy(alpha = 0.55f * (1f - t)), radius = r, center = Offset(cx, cy), style = Stroke(width = (3f * (1f - t) + 0.5f).dp.toPx()))
            }
        }

        // ── Logo con aro que se rellena + pulso ──
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // This uses the same 42% of the height as the Canvas centre, so the logo sits where
            // the tokens converge.
            val cy = maxHeight * 0.42f
            val logoSize = 150.dp
            McLogo(
                logoSize,
                Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = cy - logoSize / 2)
                    .graphicsLayer {
                        // The logo grows from 0.92 to full size while p goes from 0.40 to 1.00.
                        val growth = seg(p, 0.40f, 1.00f)
                        val s = 0.92f + growth * 0.08f
                        scaleX = s; scaleY = s
                    },
                ringFill, logoAlpha, pulseSpr,
            )

            // ── Marca debajo del logo ──
            Column(
                Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = cy + logoSize / 2 + 28.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The title fades in while sliding up from 24 dp below its resting place.
                Text(
                    "MC ShareIt",
                    modifier = Modifier.graphicsLayer { alpha = titleA; translationY = (1f - titleA) * 24.dp.toPx() },
                    style = TextStyle(
                        brush = Brush.horizontalGradient(listOf(Color.White, Mc.sky, Mc.cyan)),
                        fontSize = 34.sp, fontWeight = FontWeight.Black, letterSpacing = 0.5.sp,
                    ),
                )
                Spacer(Modifier.height(8.dp))
                // The tagline follows in the later tagA window with a shorter 16 dp slide, and the
                // footer below reuses tagA for its fade.
                Text(
                    "Todo lo que compartes, en un solo lugar",
                    modifier = Modifier.graphicsLayer { alpha = tagA; translationY = (1f - tagA) * 16.dp.toPx() },
                    color = Mc.textDim, fontSize = 14.sp,
                )
            }

            // ── Pie de marca arriba de la barra del sistema ──
            Text(
                "TRANSFERENCIA LOCAL ULTRARRÁPIDA · STUDIO KESTREL",
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 24.dp)
                    .graphicsLayer { alpha = tagA },
                color = Mc.textFaint, fontSize = 10.sp, letterSpacing = 1.5.sp,
            )
        }
    }
}
