/*
 * Shared Compose building blocks: text helpers for transfer speed and duration, a thumbnail that
 * shows a cached or loaded bitmap over a tinted placeholder, pill buttons and a check badge, ring
 * and bar progress indicators, a toast that dismisses itself, and small animation wrappers. Most
 * components take the caller's Modifier and chain size, clip, background, border and click
 * handling onto it. The order matters: clip comes before background so the fill takes the rounded
 * shape. Animated values from animateFloatAsState or infinite transitions are read during drawing
 * or layout, so the visuals follow them frame by frame.
 */
package com.quavotro.norlanix

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Helpers

/** Formatta lo speed effettivo (bytes/sec) in stringa leggibile. */
fun formatSpeed(bytesPerSecond: Long): String {
    // Zero or negative speeds render as a dash instead of a zero rate.
    if (bytesPerSecond <= 0) return "—"
    return MediaLibrary.formatSize(bytesPerSecond) + "/s"
}

/** Formatta una durata millisecondi in stringa tipo "12 s", "2 min 04 s", "1 h 12 min". */
fun formatDuration(ms: Long): String {
    if (ms < 0) return "—"
    // Rounds up to whole seconds: 1 ms gives "1 s", and 59_001 ms gives 60 s, which falls through
    // to "1 min 00 s".
    val s = (ms + 999) / 1000
    if (s < 60) return "$s s"
    val m = s / 60
    val sec = s % 60
    // Locale.US keeps the digits ASCII regardless of device locale; 125_000 ms gives s=125, m=2,
    // sec=5, so "2 min 05 s".
    if (m < 60) return "%d min %02d s".format(Locale.US, m, sec)
    val h = m / 60
    val minutes = m % 60
    // Seconds are dropped at hour scale: 4_330_000 ms gives s=4330, m=72, h=1, minutes=12, so "1 h
    // 12 min".
    return "%d h %02d min".format(Locale.US, h, minutes)
}

// Thumbnail (cache + fallback a glifo)

@Composable
fun Thumb(item: ShareItem, modifier: Modifier, contentScale: ContentScale = ContentScale.Crop, fallbackSize: Dp = 40.dp) {
    val context = LocalContext.current
    // A cache hit becomes the initial state, so the image draws on the first frame with no
    // placeholder flash.
    val cached = ThumbCache.get(item.key)
    val bmp by produceState<Bitmap?>(initialValue = cached, key1 = item.key) {
        // The producer restarts when item.key changes, and the held state is set anew from the
        // cache or, on a miss, loaded on the IO dispatcher; if loading yields null, the placeholder
        // shows.
        value = cached ?: withContext(Dispatchers.IO) { loadThumbBitmap(context, item) }
    }
    // Copied to a local so the null check can smart-cast the delegated value.
    val img = bmp
    if (img != null) {
        Image(bitmap = img.asImageBitmap(), contentDescription = item.name, modifier = modifier, contentScale = contentScale)
    } else {
        val col = kindColor(item.kind)
        Box(
            modifier.background(Brush.linearGradient(listOf(col.copy(alpha = 0.3f), col.copy(alpha = 0.1f)))),
            contentAlignment = Alignment.Center,
        ) {
            if (item.kind == ItemKind.DOCUMENT) {
                // Documents show their extension as text, with "FILE" when the extension is blank.
                val ext = MediaLibrary.extOf(item.name).ifBlank { "FILE" }
                Text(
                    text = ext,
                    color = col,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                )
            } else {
                // Only the glyph uses fallbackSize, at 60 percent (the default 40.dp gives 24.dp);
                // the box's own size comes from the modifier.
                GlyphIcon(kindGlyph(item.kind), col, fallbackSize * 0.6f)
            }
        }
    }
}

// Pills UI atoms

@Composable
fun CheckBadge(checked: Boolean, modifier: Modifier = Modifier, size: Dp = 24.dp) {
    // The low damping ratio makes the badge overshoot when toggled; unchecked it shrinks to 0.85,
    // so the default 24.dp becomes 20.4.dp.
    val scale by animateFloatAsState(if (checked) 1f else 0.85f, spring(dampingRatio = 0.45f, stiffness = 500f), label = "check")
    Box(
        modifier
            .size(size * scale)
            .clip(CircleShape)
            .background(if (checked) Brush.linearGradient(Mc.sendGrad) else Brush.linearGradient(listOf(Color(0x66000000), Color(0x55000000))))
            .border(1.5.dp, Color.White.copy(alpha = if (checked) 1f else 0.7f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The check is sized from the nominal size, not the animated one, so it does not pulse
        // with the scale.
        if (checked) GlyphIcon(Glyph.CHECK, Color.White, size * 0.62f, strokeWidth = 3f)
    }
}

/**
 * The corner radius is half the height, which makes a full pill; when disabled, a flat two-stop
 * gradient of one colour and faint text replace the colours, and enabled is also passed on to
 * bounceClick.
 */
@Composable
fun GradientButton(
    text: String,
    modifier: Modifier = Modifier,
    colors: List<Color> = Mc.sendGrad,
    glyph: Glyph? = null,
    enabled: Boolean = true,
    height: Dp = 54.dp,
    onClick: () -> Unit,
) {
    // Padding comes last, so it insets only the label while the clipped, clickable area covers the
    // whole pill.
    Box(
        modifier
            .height(height)
            .clip(RoundedCornerShape(height / 2))
            .background(if (enabled) Brush.horizontalGradient(colors) else Brush.horizontalGradient(listOf(Mc.glassStrong, Mc.glassStrong)))
            .bounceClick(enabled = enabled, onClick = onClick)
            .padding(horizontal = 22.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = text,
                color = if (enabled) Color.White else Mc.textFaint,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 0.3.sp,
            )
            if (glyph != null) {
                Spacer(Modifier.width(10.dp))
                GlyphIcon(glyph, if (enabled) Color.White else Mc.textFaint, 20.dp, strokeWidth = 2.4f)
            }
        }
    }
}

/**
 * Same pill geometry as GradientButton, but it has no disabled state, and the optional glyph sits
 * before the text.
 */
@Composable
fun GlassButton(
    text: String,
    modifier: Modifier = Modifier,
    glyph: Glyph? = null,
    height: Dp = 54.dp,
    color: Color = Mc.text,
    onClick: () -> Unit,
) {
    Box(
        modifier
            .height(height)
            .glass(RoundedCornerShape(height / 2), true)
            .bounceClick(onClick = onClick)
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (glyph != null) { GlyphIcon(glyph, color, 18.dp, strokeWidth = 2.4f); Spacer(Modifier.width(8.dp)) }
            Text(text, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun CircleIconButton(glyph: Glyph, onClick: () -> Unit, modifier: Modifier = Modifier, active: Boolean = false) {
    // Fixed at 44.dp; active swaps the two-colour fill for the gradient, while the white glyph
    // stays the same.
    Box(
        modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(if (active) Brush.linearGradient(Mc.sendGrad) else Brush.linearGradient(listOf(Mc.glassStrong, Mc.glass)))
            .border(1.dp, Mc.stroke, CircleShape)
            .bounceClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { GlyphIcon(glyph, Color.White, 20.dp, strokeWidth = 2.4f) }
}

// Progress rings & bars

@Composable
fun ProgressRing(
    progress: Float,
    modifier: Modifier = Modifier,
    colors: List<Color> = Mc.sendGrad,
    thickness: Dp = 14.dp,
    spinning: Boolean = false,
) {
    // Progress is clamped before animating, so out-of-range inputs cannot push the arc past a full
    // turn or below zero.
    val p by animateFloatAsState(progress.coerceIn(0f, 1f), tween(350), label = "ring")
    // The spin transition runs on every composition, but its value is read only in the
    // indeterminate branch.
    val spin = rememberInfiniteTransition("spin").animateFloat(
        0f, 360f, infiniteRepeatable(tween(1400, easing = LinearEasing)), label = "spinA",
    )
    Canvas(modifier) {
        val stroke = thickness.toPx()
        // The diameter is the shorter side minus one stroke, because the stroke is centred on the
        // path. A 100×120 px canvas with a 14 px stroke gives diameter 86 and topLeft (7, 17),
        // leaving half a stroke inside each edge.
        val diameter = size.minDimension - stroke
        val topLeft = Offset((size.width - diameter) / 2f, (size.height - diameter) / 2f)
        // track
        drawArc(Color.White.copy(alpha = 0.07f), 0f, 360f, false, topLeft, Size(diameter, diameter), style = Stroke(stroke))
        // The spinner shows only while spinning and progress is effectively zero; once the
        // animated value passes 0.001, the determinate arc takes over.
        if (spinning && p <= 0.001f) {
            // A 300° arc whose sweep gradient runs from transparent to the last colour gives a
            // fading tail, and rotating the whole canvas turns it.
            rotate(spin.value, center) {
                drawArc(
                    brush = Brush.sweepGradient(listOf(Color.Transparent, colors.last()), center = center),
                    startAngle = 0f, sweepAngle = 300f, useCenter = false,
                    topLeft = topLeft, size = Size(diameter, diameter), style = Stroke(stroke, cap = StrokeCap.Round),
                )
            }
        } else if (p > 0f) {
            // Rotating by -90° starts the arc and its sweep gradient at twelve o'clock. Appending
            // the first colour closes the gradient loop, so the full ring has no hard seam where
            // 360° meets 0°.
            rotate(-90f, center) {
                drawArc(
                    brush = Brush.sweepGradient(colors + colors.first(), center = center),
                    startAngle = 0f, sweepAngle = 360f * p, useCenter = false,
                    topLeft = topLeft, size = Size(diameter, diameter), style = Stroke(stroke, cap = StrokeCap.Round),
                )
            }
            // The knob is placed in unrotated space, so 90° is subtracted by hand; p=0.25 gives 0
            // rad, putting the knob at center.x + radius on the horizontal midline.
            val ang = Math.toRadians((360.0 * p - 90.0))
            val radius = diameter / 2f
            val knob = Offset(center.x + cos(ang).toFloat() * radius, center.y + sin(ang).toFloat() * radius)
            // A soft halo of 1.6 strokes is drawn first, then a solid white dot of 0.32 strokes on
            // top, both centred on the arc's end.
            drawCircle(
                brush = Brush.radialGradient(listOf(colors.last().copy(alpha = 0.8f), Color.Transparent), center = knob, radius = stroke * 1.6f),
                radius = stroke * 1.6f, center = knob,
            )
            drawCircle(Color.White, stroke * 0.32f, knob)
        }
    }
}

@Composable
fun LinearGlow(progress: Float, modifier: Modifier = Modifier, colors: List<Color> = Mc.sendGrad) {
    // The clamped, animated fraction sets the fill width directly, so p=0.5 fills half the track.
    val p by animateFloatAsState(progress.coerceIn(0f, 1f), tween(300), label = "bar")
    Box(
        modifier
            .height(8.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.08f)),
    ) {
        Box(
            Modifier
                .fillMaxWidth(p)
                .height(8.dp)
                .clip(CircleShape)
                .background(Brush.horizontalGradient(colors)),
        )
    }
}

// Toast

@Composable
fun ToastHost(message: String?, onDismiss: () -> Unit) {
    // Keyed on message: a new message cancels the previous timer and starts a fresh 3.2 s one, and
    // null cancels without calling onDismiss. Setting an equal string again does not restart the
    // timer.
    LaunchedEffect(message) { if (message != null) { delay(3200); onDismiss() } }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        AnimatedVisibility(
            visible = message != null,
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut(),
        ) {
            Text(
                text = message ?: "",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(start = 24.dp, end = 24.dp, bottom = 110.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xF0222B4D))
                    .border(1.dp, Mc.stroke, RoundedCornerShape(20.dp))
                    .padding(horizontal = 18.dp, vertical = 12.dp),
            )
        }
    }
}

@Composable
fun PulsingDots(color: Color, modifier: Modifier = Modifier) {
    val t = rememberInfiniteTransition("dots").animateFloat(
        0f, 1f, infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Restart), label = "dotsT",
    )
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
        repeat(3) { i ->
            val phase = ((t.value - i * 0.18f) % 1f + 1f) % 1f
            // A triangle wave peaks at phase 0.5; phase 0.92 gives a=0.16, so alpha is 0.3 + 0.112
            // = 0.412.
            val a = if (phase < 0.5f) phase * 2f else (1f - phase) * 2f
            Box(Modifier.size(7.dp).clip(CircleShape).background(color.copy(alpha = 0.3f + a * 0.7f)))
        }
    }
}

@Composable
fun PopIn(visible: Boolean, content: @Composable () -> Unit) {
    // Starting from false means content that is visible on first composition still plays the enter
    // animation; remember keeps the same state across recompositions.
    val state = remember { MutableTransitionState(false) }
    // Setting the target on every recomposition is what drives the transition whenever visible
    // changes.
    state.targetState = visible
    AnimatedVisibility(visibleState = state, enter = scaleIn(spring(dampingRatio = 0.5f, stiffness = 400f)) + fadeIn(), exit = scaleOut() + fadeOut()) { content() }
}
